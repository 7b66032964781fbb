/*
 * Shows one row per day record, with the student's name and the record date. Inside the row it
 * builds a vertical timeline from that day's detail entries. Each entry gets its time, its status
 * text, and a coloured dot chosen by matching the status against fixed strings. The timeZhou1 and
 * timeZhou2 views are hidden at the two ends of the timeline. A day with no entries shows the
 * layout's no-record text instead.
 */
package net.quatenex.szxy.zjcu.android.adapter.schedule;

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

/**
 * 家长签到
 */
public class ParAttendanceAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference; getCount and getView read it directly, so it must be non-null and each
     * record must return a non-null detail list.
     */
    private ArrayList<DayScheduleRecord> dayScheduleRecordList;

    public ParAttendanceAdapter(Context context, ArrayList<DayScheduleRecord> dayScheduleRecordList) {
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
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.attendance_list_item, null);

        TextView stuNameText = (TextView) view.findViewById(R.id.stuNameText);
        TextView recordDateText = (TextView) view.findViewById(R.id.recordDateText);

        stuNameText.setText(dayScheduleRecordList.get(position).getStuName());
        recordDateText.setText(dayScheduleRecordList.get(position).getRecordDateStr());

        LinearLayout parAttendanceLayout = (LinearLayout) view.findViewById(R.id.parAttendanceLayout);

        ArrayList<ScheduleRecordDetail> scheduleRecordDetailList = dayScheduleRecordList.get(position).getScheduleRecordDetailList();

        // An empty detail list skips the timeline entirely and reveals noRecordText, which is only
        // made visible on this path.
        if (scheduleRecordDetailList.size() > 0) {
            for (int i = 0; i < scheduleRecordDetailList.size(); i++) {
                RelativeLayout detailLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.attendance_item, null);
                TextView timeText = (TextView) detailLayout.findViewById(R.id.timeText);
                ImageView timePoint = (ImageView) detailLayout.findViewById(R.id.timePoint);
                ImageView timeZhou1 = (ImageView) detailLayout.findViewById(R.id.timeZhou1);
                ImageView timeZhou2 = (ImageView) detailLayout.findViewById(R.id.timeZhou2);
                TextView timeDesText = (TextView) detailLayout.findViewById(R.id.timeDesText);

                // The first entry hides timeZhou1 and the last hides timeZhou2. For three entries
                // the result is (hidden, shown), (shown, shown), (shown, hidden). With a single
                // entry only the i == 0 branch runs, so timeZhou2 stays visible for it.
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

                // 设置时间
                timeText.setText(scheduleRecordDetailList.get(i).getRecordTimeStr());
                // 设置签到状态描述
                timeDesText.setText(scheduleRecordDetailList.get(i).getScheduleType());

                // Status strings are compared exactly: three values give a red dot, three give a
                // green dot and one gives a gray dot. Any other value, including null, matches
                // none of them, because equals is called on the literal. In that case the dot
                // keeps whatever background the item layout gives it.
                if("\u8fdf\u5230".equals(scheduleRecordDetailList.get(i).getScheduleType())
                        || "\u65e9\u9000".equals(scheduleRecordDetailList.get(i).getScheduleType())
                        || "\u79bb\u6821".equals(scheduleRecordDetailList.get(i).getScheduleType())){
                    // 设置签到状态颜色点
                    timePoint.setBackgroundResource(R.drawable.icon_dot_red);
                    
                }else if("\u6b63\u5e38".equals(scheduleRecordDetailList.get(i).getScheduleType())
                		|| "\u8fdb\u6821".equals(scheduleRecordDetailList.get(i).getScheduleType())
                		|| "\u5747\u53ef".equals(scheduleRecordDetailList.get(i).getScheduleType())){
                	// 设置签到状态颜色点
                    timePoint.setBackgroundResource(R.drawable.icon_dot_green);
                    
                }else if("\u672a\u6253\u5361".equals(scheduleRecordDetailList.get(i).getScheduleType())){
                	// 设置签到状态颜色点
                    timePoint.setBackgroundResource(R.drawable.icon_dot_gray);
                }
                
                // Entries are appended in list order, so the timeline follows the order the day
                // record supplies them in.
                parAttendanceLayout.addView(detailLayout);
            }
        }else{
            // 显示无考勤记录提示
            TextView noRecordText = (TextView) view.findViewById(R.id.noRecordText);
            noRecordText.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
