/*
 * Builds each row in code as a horizontal layout with a weighted label followed by a checkbox, and
 * sets text and check state again on every call. Both lists are kept by reference, so changes to
 * isSelectedList appear after notifyDataSetChanged.
 */
package net.quatenex.szxy.zjcu.android.adapter.message;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉弹出框中的多选列表：每行一个名称和一个勾选框，勾选状态取自 isSelectedList。
 * 点击由调用方的 OnItemClickListener 处理（改 isSelectedList 后 notifyDataSetChanged），勾选框本身不接收点击。
 */
public class PopupCheckBoxAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> list;
    private final List<Boolean> isSelectedList;

    public PopupCheckBoxAdapter(Context context, List<String> list, List<Boolean> isSelectedList) {
        this.context = context;
        this.list = list;
        this.isSelectedList = isSelectedList;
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
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 10dp converted to pixels; at density 2.0 this gives 20px.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, 0, pad, 0);
            TextView textView = new TextView(context);
            textView.setTextSize(16);
            textView.setTextColor(Color.DKGRAY);
            textView.setPadding(0, pad, 0, pad);
            // Width 0 with weight 1 lets the label take all the space the checkbox leaves.
            row.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox checkBox = new CheckBox(context);
            // A focusable child would stop the ListView from receiving item clicks, so the
            // checkbox only displays state.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            row.addView(checkBox);
        }
        ((TextView) row.getChildAt(0)).setText(list.get(position));
        ((CheckBox) row.getChildAt(1)).setChecked(position < isSelectedList.size() && isSelectedList.get(position));
        return row;
    }
}
