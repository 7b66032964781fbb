/*
 * Feeds a list view with one row per EtohShowModule, showing the module's image resource behind
 * the left icon and its text on the right. Each row view carries the module's type as its tag, so
 * a click handler can read which module a row stands for. notifyDataSetChanged(List) swaps in a
 * new list.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.EtohShowModule;

/**
 * 教学活动，列表数据适配器。
 *
 */
public class EtohListViewAdapter extends BaseAdapter {
    /**上下文对象*/
    private Activity context;
    /**所有展示的模块信息*/
    private List<EtohShowModule> etohShowModules;

    /**
     * 教学活动，列表数据适配器。
     * @param etohShowModules
     */
    public EtohListViewAdapter(Activity context, List<EtohShowModule> etohShowModules) {
        this.context = context;
        this.etohShowModules = etohShowModules;
    }

    /**
     * 数据总数。
     *
     */
    public int getCount() {
        // The row count follows the current list, so an empty list shows no rows.
        return etohShowModules.size();
    }

    /**
     * 获取特定数据信息。
     *
     */
    public Object getItem(int position) {
        return null;
    }

    /**
     * 获取数据条目id。
     *
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 获取数据条目展现视图。
     *
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so the tag, icon
        // and text are set anew each time.
        View itemView = LayoutInflater.from(context).inflate(R.layout.listview_jxhd_item, null);
        itemView.setTag(etohShowModules.get(position).getAppItemModuleType());

        ImageView leftIcon = (ImageView) itemView.findViewById(R.id.leftIcon);
        TextView rightText = (TextView) itemView.findViewById(R.id.rightText);

        leftIcon.setBackgroundResource(etohShowModules.get(position).getAppItemImageRes());

        rightText.setText(etohShowModules.get(position).getAppItemText());

        return itemView;
    }

    /**
     * 通知数据适配器，发生了变化。
     *
     */
    public void notifyDataSetChanged(List<EtohShowModule> etohShowModules) {
        // The list must be replaced before the base notify, because the list view then asks
        // getCount and getView again against the held list.
        this.etohShowModules = etohShowModules;
        super.notifyDataSetChanged();
    }

}
