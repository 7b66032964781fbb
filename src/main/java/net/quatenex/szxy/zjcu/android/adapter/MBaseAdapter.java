/*
 * Leaves getCount and getView to subclasses; every position reports a null item and an id of 0.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.widget.BaseAdapter;

/**
 * 只需实现 getCount 和 getView 的基础适配器
 */
public abstract class MBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
