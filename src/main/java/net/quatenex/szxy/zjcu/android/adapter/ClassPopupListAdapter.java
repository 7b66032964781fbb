/*
 * Builds the rows of a class-picker list from a list of Clazz entries, showing each entry's name
 * and handing the tapped Clazz to the Callback2 given at construction.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;

public class ClassPopupListAdapter extends BaseAdapter {

    private final Activity context;

    private List<Clazz> listClazz;

    private Callback2 callBack;

    /**
     * The list is kept by reference and read on every getCount and getView call, so it must not be
     * null.
     */
    public ClassPopupListAdapter(Activity context, List<Clazz> listClazz, Callback2 callBack) {
        this.context = context;
        this.listClazz = listClazz;
        this.callBack = callBack;
    }

    public int getCount() {
        return listClazz.size();
    }

    public Object getItem(int item) {
        return null;
    }

    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        View view;
        // A new row is inflated on each call and convertView is not reused.
        view = LayoutInflater.from(context).inflate(R.layout.listview_switch_class_item, null);
        final Clazz c = listClazz.get(postion);
        RelativeLayout contentLayout = (RelativeLayout)view.findViewById(R.id.contentLayout);
        TextView classText = (TextView)view.findViewById(R.id.classText);
        classText.setText(c.getName());
        // Only taps on contentLayout reach the callback, not taps on other parts of the row view.
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The captured Clazz is passed rather than the position, so the callback gets the
                // entry this row was built from.
                callBack.callback(c);

            }
        });
        return view;
    }

}
