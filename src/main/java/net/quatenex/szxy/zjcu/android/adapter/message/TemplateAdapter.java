/*
 * Supplies a ListView with one row per string in the given list, inflating a new template row for
 * each position. How a row looks depends on the position-to-Boolean map passed in by the caller. A
 * true entry widens the text to full width, removes its line limit, hides the detail button and
 * lightens the background. Because the map is held by reference, changes the caller makes to it
 * show up the next time getView draws that position.
 */
package net.quatenex.szxy.zjcu.android.adapter.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;

public class TemplateAdapter extends BaseAdapter {
    private Context      context;
    private final List<String> list;
    /**
     * Keyed by row position; getView reads an entry for every position it draws, so the map is
     * expected to hold one for each index of list.
     */
    private Map<Integer, Boolean> itemPosition2IsOnclickMap;

    /**
     * 构建列表adapter。
     */
    public TemplateAdapter(Context context, List<String> list, Map<Integer, Boolean> itemPosition2IsOnclickMap) {
        // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
        List<String> tempList = list;
        if(tempList == null){
            tempList = new ArrayList<String>();
        }

        this.context = context;
        this.list = tempList;
        this.itemPosition2IsOnclickMap = itemPosition2IsOnclickMap;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are drawn straight from list by position, so getItem returns no object and
        // getItemId always returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.listview_template_item, null);

        TextView t1 = (TextView) view.findViewById(R.id.t1);
        ImageButton deatilBtn = (ImageButton) view.findViewById(R.id.detail);
        
        String des = list.get(position);
        Boolean isOnClick = itemPosition2IsOnclickMap.get(position);
        // Only a true entry changes the row; otherwise the width, line limit, button and
        // background stay as the layout inflated them.
        if (isOnClick) {
            deatilBtn.setVisibility(View.GONE);
            // Filling the parent lets the text take the space freed by the gone button, and the
            // unlimited line count shows the whole string.
            t1.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
            t1.setMaxLines(Integer.MAX_VALUE);
            view.setBackgroundResource(R.color.color_list_light);
        }
        
        t1.setText(des);
        return view;
    }
}
