/*
 * A teacher's electronic sign-in screen lists each student's sign state for one class. initTitle
 * builds the class-switch popup and initWidgits loads the teacher's classes. On success, the first
 * class is shown, the grid adapter is created, and the popup list is wired to a class callback.
 * Sign states for the first class are loaded with the schedule id cached under
 * "early_schedule.id". Without a cached id, today's schedules are fetched first and the first
 * schedule's id is cached after its sign states arrive. Each sign-state result is counted into
 * normal, leave and absent totals and written as coloured HTML to stateText and stuNumText. The
 * grid adapter is then refreshed with the new list.
 */
package net.quatenex.szxy.zjcu.android.activity.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.adapter.ClassPopupListAdapter;
import net.quatenex.szxy.zjcu.android.adapter.ElecSignGridviewAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.GetClassesByTeacherIdTask;
import net.quatenex.szxy.zjcu.android.asynctask.extend.GetClassSignTask;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.KaoqinScheduleTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.extend.ElecSignState;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zjcu.android.enums.SignStateType;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.interfaces.Callback2;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.TextViewHtmlUtil;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MyGridView;

/**
 * 电子签到界面
 */
public class ElecSignActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;
    
    @InjectView(R.id.elecSignLayout)
    private LinearLayout elecSignLayout;
    
    @InjectView(R.id.className) 
    private TextView className;
    
    @InjectView(R.id.StuNumText) 
    private TextView stuNumText;
    
    /**
     * Created in initTitle; its size is adjusted once the class count is known.
     */
    private PopupWindow morePopupWindow;
    private ListView moreListView;
    
    @InjectView(R.id.electronicSignGridView)
	private MyGridView electronicSignGridView;
    
    private ElecSignGridviewAdapter electronicSignGridviewAdapter;
	
	private ClassPopupListAdapter classPopupListAdapter;
	
	private List<Clazz> listClass = new ArrayList<Clazz>();
	
	@InjectView(R.id.stateText)
	 private TextView stateText;
	
	/**
	 * Replaced by each sign-state result. The adapter is first built with the empty list, and
	 * later data reaches it through notifyDataSetChanged.
	 */
	private List<ElecSignState> eSignList = new ArrayList<ElecSignState>();
	
	private boolean isKeyboardShowing = false;
	
	private ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
	/**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elec_sign);
        // initTitle must run first, because the class-load callback uses morePopupWindow and
        // moreListView.
        initTitle();
        initWidgits();

    }

    /**
     * 初始化控件
     */
    private void initWidgits() {

        title.setText("电子签到");

        returnBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ElecSignActivity.this.finish();
                ElecSignActivity.this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        returnBtn.setVisibility(View.VISIBLE);
        
        //请求接口数据
        Params params = new Params(getLoginedUser());
        GetClassesByTeacherIdTask getClassesByTeacherIdTask = new GetClassesByTeacherIdTask(this, true);
        getClassesByTeacherIdTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Result result) {
				listClass = (List<Clazz>)result.getObject();
				
				// With no classes, a toast is shown and neither the grid adapter nor the popup
				// adapter is set.
				if(listClass.size() == 0) {
					ToastUtils.displayTextShort(ElecSignActivity.this, "当前用户无相关班级信息");
					return;
				} else {
					// Fewer than five classes give a 120 dp wide popup that wraps its height. Five
					// or more keep a 120 by 190 dp window, matching the size set in
					// initPopupWindow.
					if(listClass.size() < 5) {
						morePopupWindow.setWidth(ContextUtils.dip2px(120, ElecSignActivity.this));
						morePopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
					} else {
						morePopupWindow.setWindowLayoutMode(ContextUtils.dip2px(120, ElecSignActivity.this), ContextUtils.dip2px(190, ElecSignActivity.this));
					}
				}
				className.setText(listClass.get(0).getName());
				final List<ElecSignState> eSigns = eSignList;
				final LoginedUser user = getLoginedUser();
				// Builds the same three-count summary from a map keyed normalNum, leaveNum and
				// absentNum; it is handed to the grid adapter.
				final Callback2 stateCallback = new Callback2() {
					public void callback(Object... args) {
						Map<String, String> em = (Map<String, String>)args[0];
					   String str = "<font color='#4caf50'>" + em.get("normalNum") + "</font>位入校、<font color='#f57f17'>" + em.get("leaveNum") + "</font>位请假、<font color='#f44336'>" + em.get("absentNum") + "</font>位缺席";
					   TextViewHtmlUtil.setTextByBqImg(ElecSignActivity.this, stateText, str, 30, 30);
					}
				};
				// The adapter's charge-teacher flag starts from the first class; switching classes
				// passes the chosen class's flag on refresh.
				boolean isChargeTeacher = listClass.get(0).isChargeTeacher();
				electronicSignGridviewAdapter = new ElecSignGridviewAdapter(ElecSignActivity.this, eSigns, user, stateCallback,isChargeTeacher);
				//显示表格
				electronicSignGridView.setAdapter(electronicSignGridviewAdapter);
				
				final List<Clazz> classes = listClass;
				// Expects a Clazz as args[0]. It renames the header and reloads sign states for
				// that class.
				final Callback2 classCallback = new Callback2() {
					
					public void callback(Object... args) {
						final Clazz clazz = (Clazz)args[0];
						className.setText(clazz.getName());
						// Class switching only uses the cached schedule id. If the first load has
						// not cached one yet, a toast is shown instead of loading.
						String scheduleId = (String)CacheUtils.getObjectFromCache("early_schedule.id");
						if(!Validators.isEmpty(scheduleId)){
							GetClassSignTask getClassSignTask = new GetClassSignTask(ElecSignActivity.this);
							getClassSignTask.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<List<ElecSignState>>() {
								
								public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<List<ElecSignState>> result) {
									eSignList = result.getValue();
									// A status outside the three known types adds to none of the
									// counts, so they can sum to less than the list size. For
									// example, 30 students with 25 normal, 2 leave, 1 absent and 2
									// other show 30 in total and 25, 2 and 1.
									int normalNum = 0;
									int leaveNum = 0;
									int absentNum = 0;
									for(ElecSignState e : eSignList) {
										if(SignStateType.NORMAL.getValue() == e.getStatus()){
											normalNum++;
										}
										if(SignStateType.LEAVE.getValue() == e.getStatus()){
											leaveNum++;
										}
										if(SignStateType.ABSENT.getValue() == e.getStatus()){
											absentNum++;
										}
									}
									
									String stuNumStr = "共<font color='#333333'>" + eSignList.size() + "</font>位同学";
									String str = "<font color='#4caf50'>" + normalNum + "</font>位入校、<font color='#f57f17'>" + leaveNum + "</font>位请假、<font color='#f44336'>" + absentNum + "</font>位缺席";
									TextViewHtmlUtil.setTextByBqImg(ElecSignActivity.this, stateText, str, 30, 30);
									TextViewHtmlUtil.setTextByBqImg(ElecSignActivity.this, stuNumText, stuNumStr, 30, 30);
									//notifyDataSetChanged
									electronicSignGridviewAdapter.notifyDataSetChanged(eSignList, clazz.isChargeTeacher());
								}
							});
							// Arguments are passed in the order user, class id, schedule id.
							getClassSignTask.execute(getLoginedUser(), clazz.getId(), scheduleId);
						}else {
							ToastUtils.displayTextShort(ElecSignActivity.this, "当前学校无考勤时段，暂不能显示考勤信息");
						}
						
						
						
					}
				};
				classPopupListAdapter = new ClassPopupListAdapter(ElecSignActivity.this, classes, classCallback);
				moreListView.setAdapter(classPopupListAdapter);
				//默认显示第一个class的考勤信息
				if(CacheUtils.getObjectFromCache("early_schedule.id") != null){
					// A cached schedule id skips the schedule lookup and loads the first class
					// directly.
					String scheduleId = (String)CacheUtils.getObjectFromCache("early_schedule.id");
					GetClassSignTask getClassSignTask = new GetClassSignTask(ElecSignActivity.this);
					getClassSignTask.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<List<ElecSignState>>() {
						
						public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<List<ElecSignState>> result) {
							eSignList = result.getValue();
							
							int normalNum = 0;
							int leaveNum = 0;
							int absentNum = 0;
							for(ElecSignState e : eSignList) {
								if(SignStateType.NORMAL.getValue() == e.getStatus()){
									normalNum++;
								}
								if(SignStateType.LEAVE.getValue() == e.getStatus()){
									leaveNum++;
								}
								if(SignStateType.ABSENT.getValue() == e.getStatus()){
									absentNum++;
								}
							}
							
							String stuNumStr = "共<font color='#333333'>" + eSignList.size() + "</font>位同学";
							String str = "<font color='#4caf50'>" + normalNum + "</font>位入校、<font color='#f57f17'>" + leaveNum + "</font>位请假、<font color='#f44336'>" + absentNum + "</font>位缺席";
							TextViewHtmlUtil.setTextByBqImg(ElecSignActivity.this, stateText, str, 30, 30);
							TextViewHtmlUtil.setTextByBqImg(ElecSignActivity.this,stuNumText , stuNumStr, 30, 30);
							//notifyDataSetChanged
							electronicSignGridviewAdapter.notifyDataSetChanged(eSignList, listClass.get(0).isChargeTeacher());
						}
					});
					getClassSignTask.execute(getLoginedUser(), listClass.get(0).getId(), scheduleId);
				}else {
					//获取当前考勤时段id
					//获取当前时间
					Date d = new Date();
					// Today's date as a day string selects the schedules to fetch.
					String dateStr = DateUtils.date2StringByDay(d);
					KaoqinScheduleTask kaoqinScheduleTask = new KaoqinScheduleTask(ElecSignActivity.this, dateStr);
					kaoqinScheduleTask.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<ArrayList<Schedule>>() {
						
						public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<ArrayList<Schedule>> result) {
							scheduleList = result.getValue();
							// Only the first schedule of the day is used; an empty list shows the
							// same toast as a missing cache.
							if(!scheduleList.isEmpty() && scheduleList.get(0) != null){
								GetClassSignTask getClassSignTask = new GetClassSignTask(ElecSignActivity.this);
								getClassSignTask.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<List<ElecSignState>>() {
									
									public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<List<ElecSignState>> result) {
										eSignList = result.getValue();
										int normalNum = 0;
										int leaveNum = 0;
										int absentNum = 0;
										for(ElecSignState e : eSignList) {
											if(SignStateType.NORMAL.getValue() == e.getStatus()){
												normalNum++;
											}
											if(SignStateType.LEAVE.getValue() == e.getStatus()){
												leaveNum++;
											}
											if(SignStateType.ABSENT.getValue() == e.getStatus()){
												absentNum++;
											}
										}
										
										String stuNumStr = "共<font color='#333333'>" + eSignList.size() + "</font>位同学";
										String str = "<font color='#4caf50'>" + normalNum + "</font>位入校、<font color='#f57f17'>" + leaveNum + "</font>位请假、<font color='#f44336'>" + absentNum + "</font>位缺席";
										TextViewHtmlUtil.setTextByBqImg(ElecSignActivity.this, stateText, str, 30, 30);
										TextViewHtmlUtil.setTextByBqImg(ElecSignActivity.this,stuNumText , stuNumStr, 30, 30);
										//notifyDataSetChanged
										electronicSignGridviewAdapter.notifyDataSetChanged(eSignList, listClass.get(0).isChargeTeacher());
										// The id is cached only after sign states load
										// successfully, so later class switches reuse it without
										// another lookup.
										CacheUtils.setObjectToCache("early_schedule.id", scheduleList.get(0).getId());
									}
								});
								getClassSignTask.execute(getLoginedUser(), listClass.get(0).getId(), scheduleList.get(0).getId());
							}else {
								ToastUtils.displayTextShort(ElecSignActivity.this, "当前学校无考勤时段，暂不能显示考勤信息");
							}
							
						}
					});
					kaoqinScheduleTask.execute(getLoginedUser());
				}
			}
		});
        getClassesByTeacherIdTask.execute(params);
        
		
    }
    
    /**
     * 初始化标题
     */
    private void initTitle() {
    	// The list view is taken from the popup's inflated layout, which must contain
    	// R.id.listView.
    	morePopupWindow = initPopupWindow();
    	moreListView = (ListView) morePopupWindow.getContentView().findViewById(R.id.listView);
    	
    	rightBtn.setBackgroundResource(R.drawable.btn_switch_class);
		rightBtn.setOnClickListener(new OnClickListener() {					
			public void onClick(View v) {
				// A second tap while the popup is open closes it instead of showing it again.
				if(morePopupWindow.isShowing()) {
					morePopupWindow.dismiss();
					return;
				}
				
				//设置显示在组件的哪个方向(上下左右)以及偏移
				int xOffset = ContextUtils.dip2px(2, ElecSignActivity.this);
				// The popup is placed 2 dp from the right edge and 77 dp from the top of
				// elecSignLayout.
				int yOffset = ContextUtils.dip2px(77, ElecSignActivity.this);
				morePopupWindow.showAtLocation(elecSignLayout, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
			}
		});
    }

    /**
     * 初始化弹出窗口
     */
    private PopupWindow initPopupWindow() {
		View popupWindow = getLayoutInflater().inflate(R.layout.switch_class_popup_window_list, null);
		// Starts at 120 by 190 dp; the class-load callback may resize it.
		PopupWindow morePopupWindow = new PopupWindow(popupWindow, ContextUtils.dip2px(120, this), ContextUtils.dip2px(190, this));
		
		morePopupWindow.setContentView(popupWindow);
		
		//让popupwindow获取焦点
		morePopupWindow.setFocusable(true);
		
		//给popupWindow设置背景图片
		morePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_select_popup_window));
    	
    	return morePopupWindow;
	}

	/** 控制软键盘的显示 */
	public void showSoftInput(boolean show) {

		// Returns when the request matches isKeyboardShowing; otherwise only a hide request calls
		// the input manager.
		if (show == isKeyboardShowing) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (show == false) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 返回回退
     */
    @Override
    public void onBackPress() {
        // Back leaves for FrameMainActivity with showInbox set to true, then closes this screen
        // with the slide-out animation.
        Intent i = new Intent(ElecSignActivity.this, FrameMainActivity.class);
        i.putExtra("showInbox", true);
        startActivity(i);
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


}
