/*
 * Shows an array of drawable resource ids as ImageViews, one per id. Each view is tagged with its
 * id so a click handler can tell which resource was picked. setCurrentImageIds replaces the array,
 * and the caller must notify the adapter for the change to show.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class WeixinImageAdapter extends BaseAdapter {
    private final Context context;
    private Integer[] currentImageIds = new Integer[] {};

    public WeixinImageAdapter(Context context, Integer[] currentImageIds) {
        this.context = context;
        this.currentImageIds = currentImageIds;
    }

    @Override
    public int getCount() {
        return currentImageIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Both getItem and getItemId return the position itself rather than the resource id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call; convertView is not reused.
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(currentImageIds[position]);
        imageView.setTag(currentImageIds[position]);
        return imageView;
    }

    public Integer[] getCurrentImageIds() {
        return currentImageIds;
    }

    public void setCurrentImageIds(Integer[] currentImageIds) {
        this.currentImageIds = currentImageIds;
    }

}
