/*
 * Shows a teacher's attendance statistics for one class on one day. initWidgits loads the
 * teacher's classes from CacheUtils, or from ClassTask when nothing is cached, and then
 * afterSelectClazz wires up the class picker. Picking a class from the popup sets selectedClass
 * and runs kaoqinStatistic. The date row posts to dateandtimeHandler, which opens the date dialog;
 * an accepted date passes through updateDateDisplay into dateStr and reloads the statistics if a
 * class is already chosen. kaoqinStatistic chains two tasks: it fetches the schedules for dateStr,
 * then the statistics for the selected class, and replaces the list adapter with the result.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import net.quatenex.szxy.zjcu.android.adapter.TeaAttendanceAdapter;
import net.quatenex.szxy.zjcu.android.adapter.message.PopupListAdapter;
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

public class TeaAttendanceActivity extends BaseActivity {
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.attendanceTeaListView)
	private ListView attendanceTeaListView;
	
	/**
	 * Rebuilt on every successful statistics load rather than updated in place.
	 */
	private TeaAttendanceAdapter teaAttendanceAdapter;
	@InjectView(R.id.classView)
	private RelativeLayout classView;
	@InjectView(R.id.classInput)
	private TextView classInput;
	@InjectView(R.id.classSelect)
	private ImageButton classSelect;
	
	/**
	 * Replaced by a newly inflated popup on every click of the class row or the class button.
	 */
	private PopupWindow classSelectWindow;
	private ListView classListView;
	private PopupListAdapter classListAdapter;
	
	/**
	 * Filled from the cache or from ClassTask; its order is the order of the names shown in the
	 * popup.
	 */
	private ArrayList<Clazz> classList = new ArrayList<Clazz>();
	private ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
	
	/**
	 * Null until the user picks a class; while null, date changes only update dateStr and the date
	 * text.
	 */
	private Clazz selectedClass;
	
	//日期控件
		private static final int DATE_DIALOG_ID = 1;
		private static final int SHOW_DATAPICK = 0;
		
		private int mYear;
		/**
		 * Zero-based month, as Calendar and DatePickerDialog use it; updateDateDisplay adds one
		 * when formatting.
		 */
		private int mMonth;
		private int mDay;
		
		@InjectView(R.id.dateView)
		private RelativeLayout dateView;
		@InjectView(R.id.dateInput)
		private TextView dateInput;
		@InjectView(R.id.dateSelect)
		private ImageButton dateSelect;
		
		/**
		 * The last accepted date, formatted as year-MM-dd; both statistics tasks receive it.
		 */
		private String dateStr;
		private String errorMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_tea);
		
		initWidgits();
		//日期选择控件
		final Calendar c = Calendar.getInstance();
	    // setDateTime sets these fields again just below and also formats today into dateStr;
	    // selectedClass is still null here, so no statistics load starts.
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
		//显示日期
		setDateTime();
	}
	
	private void initWidgits(){
		title.setText("考勤统计");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		
		attendanceTeaListView.setDividerHeight(0);
		
		// The class list is cached per account under this key, the same key getClassList writes,
		// so a cached list skips ClassTask.
		Object cacheClassList=CacheUtils.getObjectFromCache("teacher.lead.class"+this.getLoginedUser().getAccountId());
		
		if(cacheClassList!=null){
			
			// Unchecked cast; the value under this key is the ArrayList of Clazz stored by
			// getClassList.
			classList = (ArrayList<Clazz>) cacheClassList;
			
			afterSelectClazz();
			
		}else{
		
			// On failure the error message is shown, but the callback never runs and the class
			// picker gets no click listeners.
			getClassList(new Callback() {

				@Override
				public void callback() {

					afterSelectClazz();
				}
				
			});
		}
		
		dateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// An empty message is enough, because dateandtimeHandler ignores its contents and
				// only opens the date dialog.
				Message msg = new Message();
				
				dateandtimeHandler.sendMessage(msg);
				
				
			}
		});
		
		dateSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Message msg = new Message();
				
				dateandtimeHandler.sendMessage(msg);
				
				
			}
		});
	}
	
	private void afterSelectClazz() {
		
		// An empty list only triggers a toast; the listeners are still attached, and the popup
		// then shows no rows.
		if(classList.size()==0){
			ToastUtils.displayTextShort(this,"没有班级");
		}
		
		classView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				setSelectClassOnClickListener();
			}
		});
		
		classSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				setSelectClassOnClickListener();
			}
		});
        
	}
	
	protected void setSelectClassOnClickListener() {
		
		// Each call inflates a fresh popup, and classListView is taken from its popupwindow_list
		// content.
		classSelectWindow = initPopupWindow();
		classListView = (ListView) classSelectWindow.getContentView().findViewById(R.id.listView);// 查找资源id
		
		if (classSelectWindow.isShowing()) {
			classSelectWindow.dismiss();
		} else {
			// Widens the popup to cover the text and the arrow button together; showAsDropDown
			// places it under classInput, shifted 15 pixels to the left.
			classSelectWindow.setWidth(classInput.getWidth()+classSelect.getWidth());
			classSelectWindow.showAsDropDown(classInput, -15, 0);// 显示窗口
			
			// Names are collected in classList order, so a list position maps back to a name, and
			// the name maps back to a Clazz below.
			final List<String> classNameList=new ArrayList<String>();
			for (Clazz clazz : classList) {
				classNameList.add(clazz.getName());
			}
			classListAdapter = new PopupListAdapter(this, classNameList);
			classListView.setAdapter(classListAdapter);
			classListView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					
					String selectedClassName = (String) classNameList.get(position);
					
					classInput.setText(selectedClassName);
					
					classSelectWindow.dismiss();
					
					// Matching is by name; if two classes share a name, the last one in classList
					// wins.
					for (Clazz clazz : classList) {
						
						if(selectedClassName.equals(clazz.getName())){
							
							selectedClass=clazz;
							
						}
						
					}
					
					if(selectedClass!=null){
						
						kaoqinStatistic();
					}
					
				}
			});
		}
	}
	
	/**
	 * Runs KaoqinScheduleTask for dateStr, and from its success callback runs KaoqinStatisticsTask
	 * for the selected class with those schedules, so the second request always has the schedule
	 * list. Neither task gets a fail callback here, so after a failure the list keeps whatever it
	 * showed before.
	 */
	private void kaoqinStatistic(){
		
		KaoqinScheduleTask kaoqinScheduleTask = new KaoqinScheduleTask(TeaAttendanceActivity.this, dateStr);
		
		kaoqinScheduleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Schedule>>() {

			@Override
			public void successCallback(Result<ArrayList<Schedule>> result) {
				
				scheduleList = result.getValue();
				
				// selectedClass is read only when the schedules arrive, so if another class was
				// picked in the meantime, that class is the one used.
				KaoqinStatisticsTask kaoqinStatisticsTask = new KaoqinStatisticsTask(TeaAttendanceActivity.this, selectedClass.getId(), scheduleList, dateStr, false);
				
				kaoqinStatisticsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<ClassScheduleStatistic>>(){

					@Override
					public void successCallback(
							Result<ArrayList<ClassScheduleStatistic>> result) {
						ArrayList<ClassScheduleStatistic> classScheduleStatisticList = result.getValue();
						teaAttendanceAdapter = new TeaAttendanceAdapter(TeaAttendanceActivity.this, classScheduleStatisticList);
						
						attendanceTeaListView.setAdapter(teaAttendanceAdapter);
					
					}
		        	
		        });
				
				kaoqinStatisticsTask.execute(getLoginedUser());
			}
        	
        });
		kaoqinScheduleTask.execute(getLoginedUser());
	}
	
	/**
	 * Fetches the teacher's classes, caches them under the key initWidgits reads, replaces
	 * classList, and only then calls callback, so afterSelectClazz sees the new list.
	 */
	private void getClassList(final Callback callback) {

		ClassTask classTask = new ClassTask(this, false);
		classTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<ArrayList<Clazz>>() {
			
			@Override
			public void successCallback(Result<ArrayList<Clazz>> result) {
				
				ArrayList<Clazz> resultList = result.getValue();
				
				CacheUtils.setObjectToCache("teacher.lead.class"+getLoginedUser().getAccountId(), resultList);
				classList = resultList;
				callback.callback();
			}
		});
		classTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<ArrayList<Clazz>>() {

			@Override
			public void failCallback(Result<ArrayList<Clazz>> result) {
				errorMessage = result.getMessage();
				ToastUtils.displayTextShort(TeaAttendanceActivity.this, errorMessage);
			}
		});
		classTask.execute(this.getLoginedUser());
	}
	
    /**
     * Builds a focusable popup around popupwindow_list; with a background drawable set, a touch
     * outside it or Back dismisses it. setSelectClassOnClickListener replaces the width given here
     * before showing it.
     */
    private PopupWindow initPopupWindow() {

			LayoutInflater inflater = getLayoutInflater();
			View contentView = inflater.inflate(R.layout.popupwindow_list,null);
			
			PopupWindow popupWindow = new PopupWindow(contentView, classInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
			
			popupWindow.setContentView(contentView);
			popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_select_popup_window));
			return popupWindow;
	}
    
    /**
     * Stores the picked day in the calendar fields and passes it to updateDateDisplay, which
     * checks and formats it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    
                    updateDateDisplay();
                }
            };
            
    /*
     * 设置日期
     */
    private void setDateTime() {
         // Resets the fields to today and formats them, which gives dateStr its first value.
         final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
         mMonth = c.get(Calendar.MONTH);
         mDay = c.get(Calendar.DAY_OF_MONTH);
         
         updateDateDisplay();
     }
    
    /**
     * Clicks on both the date row and the date button arrive here; showDialog builds the dialog
     * through onCreateDialog the first time and reuses it afterwards.
     */
    Handler dateandtimeHandler = new Handler() {
        @SuppressWarnings("deprecation")
		@Override
        public void handleMessage(Message msg) {
            showDialog(DATE_DIALOG_ID);
       }
   };
    
    private void updateDateDisplay() {

		// Builds year-MM-dd with zero padding: mMonth 2 becomes 03 because Calendar months start
		// at 0, day 5 becomes 05, and day 12 stays 12.
		String monthString = mYear + "";
		monthString += "-" + ((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1));
		monthString += "-" + (mDay < 10 ? "0" + (mDay) : (mDay));

		// dateStr is only updated when the date is accepted below, so a later class selection uses
		// the last accepted date.
		Date selectDate = DateUtils.string2Date(monthString);
		
		Date currentDate = new Date();
		
		// A negative result rejects the date with a toast and leaves dateStr, the date text and
		// the list unchanged.
		if(DateUtils.compareIgnoreSecond(currentDate, selectDate)<0){
			
			ToastUtils.displayTextShort(this,"选择的日期不能大于当前日期");
		}else{
		
			dateStr = monthString;
			dateInput.setText(monthString);
			
			// With a class already chosen, a new date reloads the statistics at once.
			if(selectedClass!=null){
				kaoqinStatistic();
			}
		}
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not examined; the dialog opens on the stored fields and reports the choice
        // through mDateSetListener.
        return new MyDatePickerDialog(
                this,
                mDateSetListener,
                mYear, mMonth, mDay);
    }
    
    /**
     * Runs before every display of the reused dialog and moves it to the current fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
    }
	
}
