/*
 * Lists classes in a popup and highlights the row at the selected index. Tapping a row closes the
 * popup, records that position as selected, and runs GetStudentAndParentTask for the class id. On
 * success the callback receives a two-element array holding the position and the returned list. On
 * failure the result message is shown as a short toast. notifyDataSetChanged(List) swaps the class
 * list before the base refresh.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.asynctask.GetStudentAndParentTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.StudentAndParent;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

public class SwitchClassPopupListAdapter extends BaseAdapter {

    private final Activity context;
    private final LoginedUser loginedUser;

    private List<StudentAndParent> studentAndParentList;
    //下拉框的班级列表
    private List<Clazz> listClazz;
    private Callback2 classBack;
    //下拉框
    private PopupWindow morePopupWindow;
    /**
     * This is the index of the highlighted row. It changes on click, but this adapter does not
     * refresh itself, so the highlight moves only when the list is redrawn.
     */
    private int selected;


    public SwitchClassPopupListAdapter(Activity context, LoginedUser loginedUser, PopupWindow morePopupWindow, List<Clazz> list, Callback2 callback, int selected) {
        this.context = context;
        this.loginedUser = loginedUser;
        this.morePopupWindow = morePopupWindow;
        this.listClazz = list;
        this.classBack = callback;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // The class list must not be null, because its size is read directly.
        return listClazz.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Clazz clazz = listClazz.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.listview_switch_class_item, null);
        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
        TextView textClassName = (TextView) view.findViewById(R.id.classText); //班级名称
        textClassName.setText(clazz.getName());

        //点击的位置的item设置 背景颜色
        if (position == selected) {
            // Only the selected row gets a background colour. Each row is freshly inflated, so the
            // other rows keep the layout default and need no reset.
            contentLayout.setBackgroundColor(context.getResources().getColor(R.color.color_history_bg_sel));
        }
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (morePopupWindow.isShowing()) {
                    morePopupWindow.dismiss();
                }

                //重新请求数据，更新
                Params params = new Params(clazz.getId());
                GetStudentAndParentTask getStudentAndParentTask = new GetStudentAndParentTask(context, loginedUser, false);
                // The same array is shared by the click handler and the async success callback.
                // Slot 0 is filled now and slot 1 when data arrives, so the callback receives both
                // together.
                final Object[] callArr = new Object[2];
                // The selection moves before the request finishes, so it stays moved even if the
                // request fails.
                selected = position;
                callArr[0] = selected;

                getStudentAndParentTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Result result) {
                        // The result object is cast to a list of StudentAndParent, which only
                        // works if the task returns that type.
                        studentAndParentList = (List<StudentAndParent>) result.getObject();
                        callArr[1] = studentAndParentList;
                        //回调方法处理数据
                        classBack.callback(callArr);
                    }
                });

                getStudentAndParentTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Result result) {
                        ToastUtils.displayTextShort(context, result.getMessage());
                    }
                });

                // The task is started with Params built from the tapped class's id.
                getStudentAndParentTask.execute(params);
            }
        });
        return view;
    }

    /**
     * Replaces the list reference before the base refresh, so getCount and getView read the new
     * list.
     */
    public void notifyDataSetChanged(List<Clazz> list){
        this.listClazz = list;
        super.notifyDataSetChanged();
    }
}
