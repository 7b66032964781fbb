/*
 * Shows the logged-in user's attendance records in a list. onCreate sets the layout, then
 * initWidgits wires the back button and starts ParStudentMonthRecordTask. The task's success
 * callback wraps the returned DayScheduleRecord list in a ParAttendanceAdapter and attaches it to
 * the list view. Until that callback runs, the list has no adapter and shows nothing.
 */
package net.quatenex.szxy.zjcu.android.activity.schedule;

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
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.schedule.ParAttendanceAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.ParStudentMonthRecordTask;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.DayScheduleRecord;

/**
 * 家长考勤记录
 * 
 */
public class ParAttendanceActivity extends BaseActivity {
	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	/**
	 * Stays null until the task succeeds, because it is created only inside the success callback.
	 */
	private ParAttendanceAdapter parAttendanceAdapter;

	@InjectView(R.id.parAttendanceListView)
	private ListView parAttendanceListView;
	/** 标题 */
	@InjectView(R.id.title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_par);
		// Called after setContentView, since the widgets it configures belong to that layout.
		initWidgits();
	}

	private void initWidgits() {
		title.setText("考勤查询");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		// A zero divider height removes the gap lines between rows.
		parAttendanceListView.setDividerHeight(0);

		ParStudentMonthRecordTask parStudentMonthRecordTask = new ParStudentMonthRecordTask(ParAttendanceActivity.this, true);
		parStudentMonthRecordTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<DayScheduleRecord>>() {
			public void successCallback(Result<ArrayList<DayScheduleRecord>> result) {
				ArrayList<DayScheduleRecord> dayScheduleRecordList = result.getValue();
				parAttendanceAdapter = new ParAttendanceAdapter(ParAttendanceActivity.this, dayScheduleRecordList);
				parAttendanceListView.setAdapter(parAttendanceAdapter);
			}
		});
		// The logged-in user is passed as the task's only argument.
		parStudentMonthRecordTask.execute(getLoginedUser());
	}

}
