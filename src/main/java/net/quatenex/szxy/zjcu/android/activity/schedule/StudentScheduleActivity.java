/*
 * Lists a student's daily attendance records and lets the user pick a single day to view. onCreate
 * stores today's date, then initWidgits binds an adapter to an empty list and loads yesterday
 * through today. The top-right button leads to a date picker; the picker's listener saves the
 * chosen day, and updateDateDisplay checks it before querying that one day. Each refresh runs
 * GetStudentScheduleByDateTask, which either hands the new list to the same adapter or shows the
 * failure message.
 */
package net.quatenex.szxy.zjcu.android.activity.schedule;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.schedule.StudentScheduleAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.GetStudentScheduleByDateTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MyDatePickerDialog;

/**
 * 学生每日考勤记录
 * 
 */
public class StudentScheduleActivity extends BaseActivity {
	/** 返回按钮 */
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	/** 右侧按钮 */
	@InjectView(R.id.rightBtn)
	private TextView rightBtn;
	private StudentScheduleAdapter studentScheduleAdapter;

	@InjectView(R.id.scheduleListView)
	private ListView scheduleListView;
	/** 标题 */
	@InjectView(R.id.title)
	private TextView title;

	/**
	 * This is the only dialog id used; onCreateDialog ignores its argument and always builds the
	 * date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;

	/** 当前年份 */
	private int mYear;
	/** 当前月份 */
	private int mMonth;
	/** 当前日期 */
	private int mDay;
	/**
	 * Set the first time onCreateDialog runs and held so onDestroy can dismiss it.
	 */
	private DatePickerDialog myDatePickerDialog;
	/**
	 * Starts empty so the adapter can be bound before data arrives; each successful refresh
	 * replaces the reference.
	 */
	ArrayList<DayScheduleRecord> dayScheduleRecordList = new ArrayList<DayScheduleRecord>();
	private String dateStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_schedule);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		initWidgits();
	}

	private void initWidgits() {
		title.setText("视频点到");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.icon_top_time);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click only posts a message; dateandtimeHandler opens the dialog when it
				// handles that message.
				Message m = new Message();
				dateandtimeHandler.sendMessage(m);
			}

		});
		scheduleListView.setDividerHeight(0);
		studentScheduleAdapter = new StudentScheduleAdapter(StudentScheduleActivity.this, dayScheduleRecordList,
				getLoginedUser());
		scheduleListView.setAdapter(studentScheduleAdapter);
		// The first load covers yesterday through today, before any date is picked.
		String startDate = DateUtils.date2StringByDay(DateUtils.addDay(new Date(), -1));
		String endDate = DateUtils.date2StringByDay(new Date());
		refreshScheduleList(startDate, endDate);
	}

	/**
	 * 选择具体日期
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the looper of the thread that built the activity, so the dialog
			// opens on the UI thread; the message content is ignored.
			showDialog(DATE_DIALOG_ID);
		}
	};

	/**
	 * 从后台获取具体某段时间数据,显示
	 * 
	 * @param startDate
	 * @param endDate
	 */
	private void refreshScheduleList(String startDate, String endDate) {
		GetStudentScheduleByDateTask getStudentScheduleByDateTask = new GetStudentScheduleByDateTask(
				StudentScheduleActivity.this, true);
		getStudentScheduleByDateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// The cast relies on the task returning a DayScheduleRecord list. The field is
				// swapped and the adapter is given the new list rather than refilled.
				dayScheduleRecordList = (ArrayList<DayScheduleRecord>) result.getObject();
				studentScheduleAdapter.notifyDataSetChanged(dayScheduleRecordList);
			}
		});
		getStudentScheduleByDateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
					ToastUtils.displayTextShort(StudentScheduleActivity.this, result.getMessage());
			}
		});
		LoginedUser loginUser = getLoginedUser();
		// The date range reaches the task through the user object's ext1 and ext2 fields,
		// overwriting any earlier values there.
		loginUser.setExt1(startDate);
		loginUser.setExt2(endDate);
		getStudentScheduleByDateTask.execute(new Params(loginUser));
	}

	/**
	 * 当时间触发变化时，刷新时间显示
	 */
	private void updateDateDisplay() {
		// mMonth is zero-based, hence the +1. Month and day are padded to two digits, so mMonth 2
		// and mDay 5 give the parts 03 and 05.
		dateStr = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
				.append((mDay < 10) ? "0" + mDay : mDay).toString();
		Date schDate = DateUtils.string2Date(dateStr);
		Date nowDate = new Date();
		// A negative result is reported as a future date and one above 60 as outside the 60-day
		// window. Only dates in between are queried, matching the picker's min and max.
		if (DateUtils.compareIgnoreSecond(nowDate, schDate) < 0) {
			ToastUtils.displayTextShort(StudentScheduleActivity.this, "选择的日期不能大于当前日期");
		} else if (DateUtils.compareIgnoreSecond(nowDate, schDate) > 60) {
			ToastUtils.displayTextShort(StudentScheduleActivity.this, "只能查看60天内的记录");
		} else {
			refreshScheduleList(dateStr, dateStr);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		myDatePickerDialog = new MyDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		DatePicker datePicker = myDatePickerDialog.getDatePicker();
		// Limits the picker to the last 60 days up to now, the same window updateDateDisplay
		// enforces.
		datePicker.setMinDate(DateUtils.addDay(new Date(), -60).getTime());
		datePicker.setMaxDate(new Date().getTime());
		return myDatePickerDialog;
	}

	/**
	 * Managed dialogs are created once and then reused, so the picker is reset to the stored date
	 * each time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
	}

	/**
	 * 日期控件的事件
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The new date is stored before validation, so a rejected choice is still what the
			// picker shows next time.
			updateDateDisplay();
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still open keeps its window from outliving the activity.
		if (myDatePickerDialog != null && myDatePickerDialog.isShowing()) {
			myDatePickerDialog.dismiss();
		}
		super.onDestroy();
	}

}
