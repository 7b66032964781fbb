/*
 * Shows the logged-in user's attendance as a list. On creation it sets the title and a back
 * button. It then runs a task that fetches day schedule records for that user, and on success
 * binds them to the list view through an adapter.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.ParAttendanceAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.ParStudentMonthRecordTask;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.DayScheduleRecord;

public class ParAttendanceActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.parAttendanceListView)
    private ListView parAttendanceListView;

    private ParAttendanceAdapter parAttendanceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.attendance_par);

        // Runs after setContentView so the layout exists before any widget is configured.
        initWidgits();
    }

    private void initWidgits() {
        title.setText("考勤查询"); // 标题

        returnBtn.setVisibility(View.VISIBLE); // 返回按钮
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The slide-out animation is applied right after finish so the screen leaves in
                // the opposite direction to how forward screens enter.
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // A zero divider height removes the gap between rows.
        parAttendanceListView.setDividerHeight(0);

        ParStudentMonthRecordTask parStudentMonthRecordTask = new ParStudentMonthRecordTask(this, true);
        parStudentMonthRecordTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<DayScheduleRecord>>() {
            @Override
            public void successCallback(Result<ArrayList<DayScheduleRecord>> result) {
                ArrayList<DayScheduleRecord> dayScheduleRecordList = result.getValue();

                // The adapter is only created inside this success callback, so the field stays
                // null until the task succeeds.
                parAttendanceAdapter = new ParAttendanceAdapter(ParAttendanceActivity.this, dayScheduleRecordList);
                parAttendanceListView.setAdapter(parAttendanceAdapter);
            }
        });
        // The logged-in user is the task's single argument.
        parStudentMonthRecordTask.execute(getLoginedUser());
    }
}
