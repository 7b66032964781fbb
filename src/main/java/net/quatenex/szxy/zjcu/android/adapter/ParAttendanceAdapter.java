/*
 * Binds a list of per-day attendance records to list rows, each showing a student name, a date and
 * a vertical timeline of that day's entries. getView inflates one row per position and then
 * inflates one timeline item per ScheduleRecordDetail, appending each to the row's
 * parAttendanceLayout. When the day has no details, it reveals noRecordText instead. The images
 * beside each dot are toggled by the entry's index so the line starts at the first entry and ends
 * at the last. The dot colour is picked by matching the entry's schedule type against fixed
 * labels.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ScheduleRecordDetail;

public class ParAttendanceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Only the caller's list reference is stored, so getCount and getView read whatever the list
     * holds when the list view asks.
     */
    private ArrayList<DayScheduleRecord> dayScheduleRecordList;

    public ParAttendanceAdapter(Context context,
            ArrayList<DayScheduleRecord> dayScheduleRecordList) {
        this.context = context;
        this.dayScheduleRecordList = dayScheduleRecordList;
    }

    @Override
    public int getCount() {
        return dayScheduleRecordList.size();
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
        // A new row is inflated on each call, so the timeline items appended below go into this
        // row's own parAttendanceLayout and not one already filled for another position.
        View view = LayoutInflater.from(context).inflate(R.layout.attendance_list_item, null);
        TextView stuNameText = (TextView) view.findViewById(R.id.stuNameText);
        TextView recordDateText = (TextView) view.findViewById(R.id.recordDateText);
        stuNameText.setText(dayScheduleRecordList.get(position).getStuName());
        recordDateText.setText(dayScheduleRecordList.get(position).getRecordDateStr());

        LinearLayout parAttendanceLayout = (LinearLayout) view
                .findViewById(R.id.parAttendanceLayout);

        ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = dayScheduleRecordList.get(
                position).getScheduleRecordDetailList();
        // An empty detail list skips the timeline loop and falls through to the no-record branch.
        if (scheduleRecordDetailList.size() > 0) {
            for (int i = 0; i < scheduleRecordDetailList.size(); i++) {
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.attendance_item, null);
                TextView timeText = (TextView) layout.findViewById(R.id.timeText);
                ImageView timeZhou1 = (ImageView) layout.findViewById(R.id.timeZhou1);
                ImageView timePoint = (ImageView) layout.findViewById(R.id.timePoint);
                ImageView timeZhou2 = (ImageView) layout.findViewById(R.id.timeZhou2);
                TextView timeDesText = (TextView) layout.findViewById(R.id.timeDesText);

                // The first entry hides timeZhou1, the last hides timeZhou2, and middle entries
                // show both. With three entries, i=0 shows only timeZhou2, i=1 shows both, and i=2
                // shows only timeZhou1. With one entry, i=0 takes the first branch, so timeZhou2
                // stays visible.
                if (i == 0) {
                    timeZhou1.setVisibility(View.INVISIBLE);
                    timeZhou2.setVisibility(View.VISIBLE);
                } else if (i == scheduleRecordDetailList.size() - 1) {
                    timeZhou1.setVisibility(View.VISIBLE);
                    timeZhou2.setVisibility(View.INVISIBLE);
                } else {
                    timeZhou1.setVisibility(View.VISIBLE);
                    timeZhou2.setVisibility(View.VISIBLE);
                }
                timeText.setText(scheduleRecordDetailList.get(i).getRecordTimeStr());
                timeDesText.setText(scheduleRecordDetailList.get(i).getScheduleType());
                // Matching is exact string equality on the schedule type. A type outside all three
                // groups sets no background, so the dot keeps whatever attendance_item gives it.
                if ("\u8fdf\u5230".equals(scheduleRecordDetailList.get(i)
                        .getScheduleType())
                        || "\u65e9\u9000".equals(scheduleRecordDetailList.get(i)
                                .getScheduleType())
                        || "\u79bb\u6821".equals(scheduleRecordDetailList.get(i)
                                .getScheduleType())) {
                    // 红色：迟到，早退，离校
                    timePoint.setBackgroundResource(R.drawable.icon_dot_red);
                } else if ("\u6b63\u5e38".equals(scheduleRecordDetailList.get(i)
                        .getScheduleType())
                        || "\u8fdb\u6821".equals(scheduleRecordDetailList.get(i)
                                .getScheduleType())
                        || "\u5747\u53ef".equals(scheduleRecordDetailList.get(i)
                                .getScheduleType())) {
                    // 绿色：正常，进校，均可
                    timePoint.setBackgroundResource(R.drawable.icon_dot_green);
                } else if ("\u672a\u6253\u5361".equals(scheduleRecordDetailList.get(i)
                        .getScheduleType())) {
                    // 灰色：未打卡
                    timePoint.setBackgroundResource(R.drawable.icon_dot_gray);
                }
                // Items are added in list order, so the timeline reads top to bottom in the order
                // getScheduleRecordDetailList returns them.
                parAttendanceLayout.addView(layout);
            }
        } else {
            // 显示无考勤记录
            TextView noRecordText = (TextView) view.findViewById(R.id.noRecordText);
            // Only the empty case changes noRecordText; when there are entries it keeps the
            // visibility set in attendance_list_item.
            noRecordText.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
