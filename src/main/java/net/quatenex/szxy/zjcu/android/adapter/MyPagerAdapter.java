/*
 * Pages over a fixed list of views. instantiateItem adds the view at the given position and
 * returns the view itself as its key, isViewFromObject compares by identity, and destroyItem
 * removes it again. Each view must be a distinct instance with no other parent.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager 的适配器，按顺序显示给定的页面视图
 */
public class MyPagerAdapter extends PagerAdapter {

    private final List<View> listViews;

    public MyPagerAdapter(List<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = listViews.get(position);
        container.addView(view, 0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(listViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
