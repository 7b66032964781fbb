/*
 * Shows a course timetable in a grid, using the teacher schedule when the logged-in user is a
 * teacher and the parent schedule otherwise. The activity first looks for that role's schedule in
 * a cache. A cache hit is bound to the grid at once. A miss starts a background fetch task, but
 * only when a network is available. The task's success callback stores the fetched list in the
 * cache under the same key and then binds it, so later visits can skip the fetch.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.adapter.ScheduleTextViewAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.user.GetParCourseScheduleTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.GetTeaCourseScheduleTask;
import net.quatenex.szxy.zjcu.android.entity.CourseInfo;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.UserType;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.view.MyGridView;

/**
 * 课程表
 */
public class ScheduleActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;//返回按钮
	@InjectView(R.id.scheduleGridview)
	private MyGridView scheduleGridview;
	/**
	 * Hold the schedule last bound to the grid; they start empty and are replaced, never appended
	 * to, by the cached or fetched list.
	 */
	private ArrayList<CourseInfo> teaCourseList = new ArrayList<CourseInfo>();
	private ArrayList<CourseInfo> parCourseList = new ArrayList<CourseInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		// Runs after setContentView so the views it configures come from the schedule layout.
		initWidgits();
	}

	private void initWidgits() {
		title.setText("课程表");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing uses the slide animation instead of the
				// default.
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		//初始化课程表
		final Object teacherObject = CacheUtils.getObjectFromCache("teacher.course.schedule");
		// Both keys are read whatever the role, but only the one matching the user's role is used
		// below.
		final Object parentObject = CacheUtils.getObjectFromCache("parent.course.schedule");
		Params params = new Params(getLoginedUser());
		if (getLoginedUser().isTeacher()) {
			if (teacherObject != null) {
				// The cache returns a plain Object; the unchecked cast relies on this key holding
				// the ArrayList written by the callback below.
				teaCourseList = (ArrayList<CourseInfo>) teacherObject;
				setAdapter(teaCourseList, UserType.TEACHER.getValue());
			} else {
				// With no cached schedule and no network, a toast is shown and the method returns,
				// leaving the grid with no adapter.
				if(!ContextUtils.hasNetwork(this)) {
					ToastUtils.displayTextShort(this, "请确认网络");
					return;
				}
				GetTeaCourseScheduleTask getTeaCourseScheduleTask = new GetTeaCourseScheduleTask(
						this, false);

				getTeaCourseScheduleTask
						.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							@Override
							public void successCallback(Result result) {
								teaCourseList = (ArrayList<CourseInfo>) result.getObject();
								// Caching before binding means the next visit with the same cache
								// takes the branch above and skips the network.
								CacheUtils.setObjectToCache(
										"teacher.course.schedule",
										teaCourseList);
								setAdapter(teaCourseList,
										UserType.TEACHER.getValue());
							}
						});
				// The params wrap the logged-in user, so the server returns that user's schedule.
				getTeaCourseScheduleTask.execute(params);
			}
		} else {
			// Any user who is not a teacher takes the parent path.
			if (parentObject != null) {
				parCourseList = (ArrayList<CourseInfo>) parentObject;
				setAdapter(parCourseList, UserType.PARENT.getValue());
			} else {
				if(!ContextUtils.hasNetwork(this)) {
					ToastUtils.displayTextShort(this, "请确认网络");
					return;
				}
				GetParCourseScheduleTask getParCourseScheduleTask = new GetParCourseScheduleTask(
						this, false);
				getParCourseScheduleTask
						.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
							@Override
							public void successCallback(Result result) {
								parCourseList = (ArrayList<CourseInfo>) result
										.getObject();
								CacheUtils.setObjectToCache(
										"parent.course.schedule",
										parCourseList);
								setAdapter(parCourseList,
										UserType.PARENT.getValue());
							}
						});
				getParCourseScheduleTask.execute(params);
			}
		}
	}

	/**
	 * 设置课程表网格的适配器
	 *
	 * @param courseList
	 */
	private void setAdapter(ArrayList<CourseInfo> courseList, int userType) {
		// A new adapter is built on each call; the role goes in as the enum's int value, so the
		// adapter can tell teacher data from parent data.
		ScheduleTextViewAdapter scheduleAdapter = new ScheduleTextViewAdapter(
				this, courseList, userType);
		scheduleGridview.setAdapter(scheduleAdapter);
	}

}
