/*
 * Fills a fixed 40-cell timetable grid with course text. For each cell, getView scans the whole
 * course list and shows the subject of the first course whose section and weekday map to that
 * cell. The second line shows the class name for teacher users and the teacher name for everyone
 * else. Cells with no matching course keep the layout's default text.
 */
package net.quatenex.szxy.zjcu.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.entity.CourseInfo;
import net.quatenex.szxy.zjcu.android.enums.UserType;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;

public class ScheduleTextViewAdapter extends BaseAdapter {

    private final Activity context;
    private final ArrayList<CourseInfo> courseList;
    //用户类型  教师 学生 家长
    private int userType;

    public ScheduleTextViewAdapter(Activity context, ArrayList<CourseInfo> courseList, int userType) {
        this.context = context;
        this.courseList = courseList;
        this.userType = userType;
    }

    @Override
    public int getCount() {
        // The grid has 40 cells, 5 columns by 8 rows. A course whose section and weekday map
        // outside 0..39 is never shown.
        return 5 * 8;   // 5 * 8 格子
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
        // A fresh view is inflated on every call and convertView is ignored, so an empty cell
        // never carries text left over from a recycled view.
        View view = LayoutInflater.from(context).inflate(R.layout.grideview_schedule_item, null);
        // Each cell has a fixed height of 60dp, converted to pixels for this screen.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)DisplayUtils.getPxByDp(context, 60.0F)));
        TextView aclass = (TextView) view.findViewById(R.id.gridTextview1);
        TextView sort = (TextView) view.findViewById(R.id.gridTextview2);
        //根据用户类型不同，显示课表样式不同
        //教师的课表显示时显示学生班级 ，家长和学生的课表显示教师名字
        if (userType == UserType.TEACHER.getValue()) {
            for (CourseInfo info : courseList) {
                // The cell index is row (section - 1) times 5 plus column (dayOfWeek - 2). For
                // example, section 2 with dayOfWeek 3 gives 1 * 5 + 1 = 6, the second column of
                // the second row.
                int source = (info.getSection() - 1) * 5 + (info.getDayOfWeek() - 2); //code 映射到界面的位置
                if (position == source) {
                    aclass.setText(info.getSubjectName());
                    sort.setText(info.getClassName());
                    // Only the first matching course is shown when two courses map to the same
                    // cell.
                    break;
                }
            }

        } else {
            for (CourseInfo info : courseList) {
                int source = (info.getSection() - 1) * 5 + (info.getDayOfWeek() - 2); //code 映射到界面的位置
                if (position == source) {
                    aclass.setText(info.getSubjectName());
                    sort.setText(info.getTeacherName());
                    break;
                }
            }
        }
        return view;
    }
}
