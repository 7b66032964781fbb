/*
 * Shows a course grid for either a teacher or a parent, chosen by the logged-in user's isTeacher
 * flag. Each role has its own cache key. A cached list is shown at once. Otherwise, when the
 * device has a network, the matching task fetches the list, and its success callback stores the
 * list under that key; both paths end in setAdapter. With no cache and no network, only a toast
 * appears and the grid stays empty.
 */
package net.quatenex.szxy.zjcu.android.activity.schedule;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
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
 * 课程表界面
 * 
 * 
 */
public class ScheduleActivity extends BaseActivity {
	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	/** 标题 */
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.scheduleGridview)
	private MyGridView scheduleGridview;

	/**
	 * Both start empty and are replaced by the cached or fetched list for the current role, so
	 * only one of the two is filled per screen.
	 */
	private ArrayList<CourseInfo> teaCourseList = new ArrayList<CourseInfo>();
	private ArrayList<CourseInfo> parCourseList = new ArrayList<CourseInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule);
		initWidgits();
	}

	private void initWidgits() {
		title.setText("课程表");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The slide animation is applied after finish so it replaces the default exit
				// transition.
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		// Both caches are read up front, though only the one for the user's role is used below.
		Object teaObj = CacheUtils.getObjectFromCache("teacher.course.schedule");
		Object parObj = CacheUtils.getObjectFromCache("parent.course.schedule");
		// Params wraps the logged-in user and is the request input for either task.
		Params params = new Params(getLoginedUser());
		if (getLoginedUser().isTeacher()) {
			if (teaObj != null) {
				// Unchecked cast, which relies on the cache entry being the list that the callback
				// below stores under the same key.
				teaCourseList = (ArrayList<CourseInfo>) teaObj;
				setAdapter(teaCourseList, UserType.TEACHER.getValue());
			} else {
				// Without a network there is no fetch and nothing is cached, so the next opening
				// tries again.
				if (!ContextUtils.hasNetwork(ScheduleActivity.this)) {
					ToastUtils.displayTextShort(ScheduleActivity.this, "请确认网络");
				} else {
					GetTeaCourseScheduleTask getTeacherCourseScheduleTask = new GetTeaCourseScheduleTask(ScheduleActivity.this, false);
					getTeacherCourseScheduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							teaCourseList = (ArrayList<CourseInfo>) result.getObject();
							// Caching before setAdapter means a later opening of this screen takes
							// the cached branch above.
							CacheUtils.setObjectToCache("teacher.course.schedule", teaCourseList);
							setAdapter(teaCourseList, UserType.TEACHER.getValue());
						}
					});
					getTeacherCourseScheduleTask.execute(params);
				}
			}

		} else {
			// The parent path mirrors the teacher path, with its own cache key and task.
			if (parObj != null) {
				parCourseList = (ArrayList<CourseInfo>) parObj;
				setAdapter(parCourseList, UserType.PARENT.getValue());
			} else {
				if (!ContextUtils.hasNetwork(ScheduleActivity.this)) {
					ToastUtils.displayTextShort(ScheduleActivity.this, "请确认网络");
				} else {
					GetParCourseScheduleTask getParentCourseScheduleTask = new GetParCourseScheduleTask(ScheduleActivity.this, false);
					getParentCourseScheduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@Override
						public void successCallback(Result result) {
							parCourseList = (ArrayList<CourseInfo>) result.getObject();
							CacheUtils.setObjectToCache("parent.course.schedule", parCourseList);
							setAdapter(parCourseList, UserType.PARENT.getValue());
						}
					});
					getParentCourseScheduleTask.execute(params);
				}

			}
		}

	}

	/**
	 * 设置课程表适配器，区分老师还是家长
	 * 
	 * @param list
	 *            课程列表
	 * @param changeCode
	 *            用户类型值
	 */
	private void setAdapter(ArrayList<CourseInfo> list, int changeCode) {
		// changeCode carries the UserType value so the adapter can tell a teacher list from a
		// parent one.
		ScheduleTextViewAdapter scheduleTextViewAdapter = new ScheduleTextViewAdapter(ScheduleActivity.this, list, changeCode);
		scheduleGridview.setAdapter(scheduleTextViewAdapter);
	}

}
