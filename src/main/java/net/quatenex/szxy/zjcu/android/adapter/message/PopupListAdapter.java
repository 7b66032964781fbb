/*
 * Shows a list of names as plain text rows built in code. The list is kept by reference, so
 * changes made by the caller appear after notifyDataSetChanged.
 */
package net.quatenex.szxy.zjcu.android.adapter.message;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 下拉弹出框中的单选列表，每行一个名称；点击由调用方的 OnItemClickListener 处理
 */
public class PopupListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;

    public PopupListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always TextViews made below, so the cast holds.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 10dp converted to pixels and applied on all sides, for example 15px at density 1.5.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            textView.setTextSize(16);
            textView.setTextColor(Color.DKGRAY);
        }
        textView.setText(list.get(position));
        return textView;
    }
}
