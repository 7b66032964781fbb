/*
 * Shows a teacher's attendance statistics for one chosen class on one chosen day. onCreate wires
 * the widgets, loads the class list from the per-account cache or through ClassTask, and then sets
 * the date to today. Picking a class from the popup, or picking a new non-future date once a class
 * is chosen, calls kaoqinStatistic. That method chains KaoqinScheduleTask, which fetches the
 * schedules for dateStr, into KaoqinStatisticsTask, which computes that class's figures and
 * refills the list. The shared fields dateStr, selectedClass, classList and mYear/mMonth/mDay
 * carry the user's choices between these callbacks.
 */
package net.quatenex.szxy.zjcu.android.activity.schedule;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.message.PopupListAdapter;
import net.quatenex.szxy.zjcu.android.adapter.schedule.TeaAttendanceAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.ClassTask;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.KaoqinScheduleTask;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.KaoqinStatisticsTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ClassScheduleStatistic;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zjcu.android.interfaces.Callback;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MyDatePickerDialog;

/**
 * 老师的考勤统计
 *
 */
public class TeaAttendanceActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title; // 标题
    @InjectView(R.id.returnBtn)
    private Button returnBtn; // 返回按钮

    @InjectView(R.id.dateInput)
    private TextView dateInput; // 日期输入框
    @InjectView(R.id.dateSelect)
    private ImageButton dateSelect; // 日期选择
    @InjectView(R.id.dateView)
    private RelativeLayout dateView; // 日期布局
    @InjectView(R.id.classInput)
    private TextView classInput; // 班级输入框
    @InjectView(R.id.classSelect)
    private ImageButton classSelect; // 选择班级
    @InjectView(R.id.classView)
    private RelativeLayout classView; // 班级布局

    /**
     * Both are rebuilt on every class-picker click by setSelectClassOnClickListener, so they only
     * reference the most recent popup.
     */
    private ListView classListView;
    private PopupWindow classSelectWindow;

    @InjectView(R.id.attendanceTeaListView)
    private ListView attendanceTeaListView; // 老师的考勤统计列表

    /**
     * Passed to showDialog; onCreateDialog ignores the id and always builds the date picker.
     */
    private static final int DATE_DIALOG_ID = 1;
    private static final int SHOW_DATAPICK = 0;
    /**
     * 日期和时间
     */
    private int mYear;
    /**
     * Zero-based like Calendar.MONTH and DatePickerDialog; updateDateDisplay adds 1 only when
     * formatting the text.
     */
    private int mMonth;
    private int mDay;
    /**
     * Zero-padded year-MM-dd text sent to both statistics tasks; it is set only by
     * updateDateDisplay after the future-date check passes.
     */
    private String dateStr;
    /**
     * Stays null until the user picks a class, and kaoqinStatistic dereferences it, so both
     * callers check it for null first.
     */
    private Clazz selectedClass;
    private PopupListAdapter classListAdapter;

    private TeaAttendanceAdapter teaAttendanceAdapter;

    /**
     * Replaced wholesale, either by the cached list or by the ClassTask result, never appended to.
     */
    private ArrayList<Clazz> classList = new ArrayList<Clazz>();
    private ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();

    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_tea);

        initWidgits();

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Runs last, so dateStr holds today before any request can be made; selectedClass is still
        // null here, so no statistics are fetched yet.
        setDateTime();

    }

    private void initWidgits() {

        title.setText("考勤统计");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        attendanceTeaListView.setDividerHeight(0);

        // 设置班级获取
        Object classObj = CacheUtils.getObjectFromCache("teacher.lead.class" + this.getLoginedUser().getAccountId());
        if (classObj != null) {
            classList = (ArrayList<Clazz>) classObj;
            afterSelectClazz();
        } else {
            getClassList(new Callback() {
                @Override
                public void callback() {
                    afterSelectClazz();
                }
            });
        }

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The message is empty because the handler ignores its contents and only opens the
                // date dialog.
                Message msg = new Message();
                dateandtimeHandler.sendMessage(msg);
            }
        });

        dateSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                dateandtimeHandler.sendMessage(msg);
            }
        });

    }

    private void afterSelectClazz() {

        // An empty list only shows a toast; the listeners are still attached, so the popup can
        // open with no rows.
        if (classList.size() == 0) {
            ToastUtils.displayTextShort(TeaAttendanceActivity.this, "没有班级");
        }

        classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectClassOnClickListener();
            }
        });

        classSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectClassOnClickListener();
            }
        });
    }

    protected void setSelectClassOnClickListener() {
        classSelectWindow = initPopupWindow();
        classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);

        if (classSelectWindow.isShowing()) {
            classSelectWindow.dismiss();
            return;
        } else {
            // The popup spans the text field plus its button and is shifted 15 px to the left
            // under classInput.
            classSelectWindow.setWidth(classInput.getWidth() + classSelect.getWidth());
            classSelectWindow.showAsDropDown(classInput, -15, 0);
        }

        // Names are listed in classList order, so a clicked position indexes classNameList, and
        // the Clazz is then found again by name.
        final List<String> classNameList = new ArrayList<String>();
        for (Clazz clazz : classList) {
            classNameList.add(clazz.getName());
        }

        classListAdapter = new PopupListAdapter(this, classNameList);
        classListView.setAdapter(classListAdapter);

        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String className = classNameList.get(position);
                classInput.setText(className);
                classSelectWindow.dismiss();

                // 选择班级之后
                for (Clazz clazz : classList) {
                    if (className.equals(clazz.getName())) {
                        selectedClass = clazz;
                    }
                }

                // 获取班级的考勤统计信息
                if (selectedClass != null) {
                    kaoqinStatistic();
                }
            }

        });
    }

    /**
     * Two requests run in sequence: the schedule list for dateStr is fetched first, and its
     * success callback passes that list to the statistics task together with the class id. Only
     * success callbacks are registered here, so a failed step leaves the current adapter in place.
     */
    private void kaoqinStatistic() {
        KaoqinScheduleTask kaoqinScheduleTask = new KaoqinScheduleTask(this, dateStr);
        kaoqinScheduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Schedule>>() {

            @Override
            public void successCallback(Result<ArrayList<Schedule>> result) {
                scheduleList = result.getValue();
                KaoqinStatisticsTask kaoqinStatisticTask = new KaoqinStatisticsTask(TeaAttendanceActivity.this,
                        selectedClass.getId(), scheduleList, dateStr, false);
                kaoqinStatisticTask
                        .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<ClassScheduleStatistic>>() {

                            @Override
                            public void successCallback(Result<ArrayList<ClassScheduleStatistic>> result) {
                                ArrayList<ClassScheduleStatistic> taScheduleStatisticList = result.getValue();
                                // A new adapter is built for each result instead of updating the
                                // old one.
                                teaAttendanceAdapter = new TeaAttendanceAdapter(TeaAttendanceActivity.this,
                                        taScheduleStatisticList);
                                attendanceTeaListView.setAdapter(teaAttendanceAdapter);
                            }
                        });
                kaoqinStatisticTask.execute(TeaAttendanceActivity.this.getLoginedUser());
            }
        });
        kaoqinScheduleTask.execute(this.getLoginedUser());
    }

    private void getClassList(final Callback callback) {
        ClassTask classTask = new ClassTask(this, false);
        classTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Clazz>>() {

            @Override
            public void successCallback(Result<ArrayList<Clazz>> result) {
                ArrayList<Clazz> classesList = result.getValue();
                // Writes under the same key that initWidgits reads, so later openings for this
                // account skip the request.
                CacheUtils.setObjectToCache("teacher.lead.class" + getLoginedUser().getAccountId(), classesList);
                classList = classesList;
                // Runs only on success; it is what attaches the class-picker listeners when there
                // was no cache hit.
                callback.callback();
            }
        });

        classTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<ArrayList<Clazz>>() {
            @Override
            public void failCallback(Result<ArrayList<Clazz>> result) {
                // The error is shown; the class picker stays without listeners after a failure.
                errorMessage = result.getMessage();
                ToastUtils.displayTextShort(TeaAttendanceActivity.this, errorMessage);
            }
        });
        classTask.execute(getLoginedUser());
    }

    private PopupWindow initPopupWindow() {

        // The popup width starts at classInput's measured width and is overridden with the
        // combined width just before showing.
        View popupListView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(popupListView, classInput.getMeasuredWidth(),
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(popupListView);
        // Focusable so the popup list receives touches and key events while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));

        return popupWindow;
    }

    private void setDateTime() {
        // Resets the date fields to today and pushes them through the same validation and
        // formatting as a picked date.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay(mYear, mMonth, mDay);
    }

    private void updateDateDisplay(int year, int month, int day) {

        StringBuilder sb = new StringBuilder();
        // Month 8 and day 5 format as "-09-05": the month is shifted from zero-based and both
        // parts get a leading zero below 10.
        sb.append(year).append("-").append(month + 1 < 10 ? "0" + (month + 1) : (month + 1)).append("-")
                .append(day < 10 ? "0" + day : day);

        Date currentDate = new Date();
        // The formatted text is parsed back so it can be compared with the current time.
        Date selectDate = DateUtils.string2Date(sb.toString());

        // A future date shows a toast and returns before dateStr, mYear, mMonth, mDay, the text
        // field or statistics change.
        if (DateUtils.compareIgnoreSecond(currentDate, selectDate) < 0) {
            ToastUtils.displayTextShort(this, "选择的日期不能大于当前日期");
            return;
        }

        dateStr = sb.toString();
        // Stored only after acceptance, so onPrepareDialog reopens the picker at the last accepted
        // date.
        mYear = year;
        mMonth = month;
        mDay = day;
        dateInput.setText(sb);
        // A new date refetches statistics only once a class is chosen; before that it only updates
        // the text.
        if (selectedClass != null) {
            kaoqinStatistic();
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // monthOfYear is zero-based and is passed through unchanged.
            updateDateDisplay(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * Created during field initialization on the UI thread; both date views post to it and it
     * opens the managed dialog.
     */
    Handler dateandtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 弹出日期选择框
            showDialog(DATE_DIALOG_ID);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // A managed dialog is created once per id and reused, so the initial values here matter
        // only the first time it is shown.
        return new MyDatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
    }

}
