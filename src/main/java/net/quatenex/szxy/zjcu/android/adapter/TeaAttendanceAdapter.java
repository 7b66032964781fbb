/*
 * Binds per-period class attendance statistics to list rows, one row per ClassScheduleStatistic.
 * getView inflates attendance_item_tea and puts the schedule's name in timePeriodText. It then
 * fills four description and count pairs from the statistic's detail list by fixed index, 0 to 3.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ClassScheduleStatistic;

public class TeaAttendanceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Only the reference is kept, so the row count and row contents follow the caller's list.
     */
    private ArrayList<ClassScheduleStatistic> classScheduleStatistics;

    public TeaAttendanceAdapter(Context context,
            ArrayList<ClassScheduleStatistic> classScheduleStatistics) {
        this.context = context;
        this.classScheduleStatistics = classScheduleStatistics;
    }

    @Override
    public int getCount() {
        return classScheduleStatistics.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row, so no text set for an earlier position carries over.
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_item_tea, null);
        TextView timePeriodText = (TextView) view.findViewById(R.id.timePeriodText);
        TextView lateDesText = (TextView) view.findViewById(R.id.lateDesText);
        TextView lateNumText = (TextView) view.findViewById(R.id.lateNumText);
        TextView weiskDesText = (TextView) view.findViewById(R.id.weiskDesText);
        TextView weiskNumText = (TextView) view.findViewById(R.id.weiskNumText);
        TextView normalDesText = (TextView) view.findViewById(R.id.normalDesText);
        TextView normalNumText = (TextView) view.findViewById(R.id.normalNumText);
        TextView sendMsgDesText = (TextView) view.findViewById(R.id.sendMsgDesText);
        TextView sendMsgNumText = (TextView) view.findViewById(R.id.sendMsgNumText);

        ClassScheduleStatistic classScheduleStatistic = classScheduleStatistics.get(position);
        timePeriodText.setText(classScheduleStatistic.getSchedule().getName());
        // The four slots are positional: index 0 fills the late fields, 1 the weisk fields, 2 the
        // normal fields and 3 the send-message fields. The detail list must hold at least four
        // entries in that order, or get throws IndexOutOfBoundsException. Entries after index 3
        // are never shown.
        List<ClassScheduleDetail> classScheduleDetailList = classScheduleStatistic
                .getClassScheduleDetailList();
        // 迟到
        lateDesText.setText(classScheduleDetailList.get(0).getDescription());
        lateNumText.setText(classScheduleDetailList.get(0).getCount());
        // Like the other slots, index 1 takes its label from the data's description rather than
        // from the layout.
        weiskDesText.setText(classScheduleDetailList.get(1).getDescription());
        weiskNumText.setText(classScheduleDetailList.get(1).getCount());
        // 正常
        normalDesText.setText(classScheduleDetailList.get(2).getDescription());
        normalNumText.setText(classScheduleDetailList.get(2).getCount());
        // 已发送
        sendMsgDesText.setText(classScheduleDetailList.get(3).getDescription());
        // The send-message pair is the last slot read.
        sendMsgNumText.setText(classScheduleDetailList.get(3).getCount());

        return view;
    }
}
