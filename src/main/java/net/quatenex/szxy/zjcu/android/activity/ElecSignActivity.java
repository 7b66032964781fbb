/*
 * Shows a teacher's classes and, for one class at a time, how many students arrived, are on leave
 * or are absent. onCreate builds the class-switch popup first and then asks the server for the
 * teacher's classes. When they arrive, the first class becomes the default and its sign-in states
 * are loaded. The schedule id for that load comes from the cache key "early_schedule.id"; if the
 * key is missing, today's schedules are fetched and the first schedule's id is cached after a
 * successful load. Picking another class in the popup reloads the states for that class, but only
 * from the cached id. Each load replaces eSignList, writes coloured HTML summaries into stuNumText
 * and stateText, and refreshes the grid adapter.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.adapter.ClassPopupListAdapter;
import net.quatenex.szxy.zjcu.android.adapter.ElecSignGridviewAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.GetClassesByTeacherIdTask;
import net.quatenex.szxy.zjcu.android.asynctask.extend.GetClassSignTask;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.KaoqinScheduleTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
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
 * 电子签到
 */
public class ElecSignActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.className)
	private TextView className;
	@InjectView(R.id.StuNumText)
	private TextView stuNumText;
	@InjectView(R.id.stateText)
	private TextView stateText;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button rightBtn; // 标题栏右侧的切换班级按钮
	@InjectView(R.id.elecSignLayout)
	private LinearLayout elecSignLayout;
	@InjectView(R.id.electronicSignGridView)
	private MyGridView electronicSignGridView;

	/**
	 * The ListView inside morePopupWindow's content view; it gets classPopupListAdapter only after
	 * the class list arrives with at least one class.
	 */
	private ListView moreListView;
	/**
	 * Created in initTitle; the class-list callback later resizes it, which relies on onCreate
	 * calling initTitle first.
	 */
	private PopupWindow morePopupWindow;
	private List<Clazz> listClass = new ArrayList<Clazz>(); // 班级列表
	/**
	 * Built once the classes arrive; until then it is null, and every sign-state callback calls
	 * notifyDataSetChanged on it.
	 */
	private ElecSignGridviewAdapter electronicSignGridviewAdapter;
	private ClassPopupListAdapter classPopupListAdapter;
	/**
	 * Starts empty and is handed to the grid adapter; each sign-state load replaces this reference
	 * and passes the new list to the adapter through notifyDataSetChanged.
	 */
	private List<ElecSignState> eSignList = new ArrayList<ElecSignState>();
	private boolean isKeyboardShowing = false;
	/**
	 * Replaced by the schedule task's result; only its first element is used, both as the schedule
	 * id for the request and as the value cached.
	 */
	private ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elec_sign);
		// Must run before initWidgits, because the class-list callback uses morePopupWindow and
		// moreListView, which initTitle creates.
		initTitle();
		initWidgits();
	}

	private void initWidgits() {
		title.setText("电子签到");

		// Closes this screen with the left/right slide animation, without opening
		// FrameMainActivity as onBackPress does.
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ElecSignActivity.this.finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		returnBtn.setVisibility(View.VISIBLE);
		// The request is built from the logged-in user held by the base activity; the same user is
		// later passed to every sign and schedule task.
		Params params = new Params(loginedUser);
		GetClassesByTeacherIdTask getClassesByTeacherIdTask = new GetClassesByTeacherIdTask(
				ElecSignActivity.this, true);
		getClassesByTeacherIdTask
				.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

					@Override
					public void successCallback(Result result) {
						// Replaces the field with the server's list; index 0 is taken as the
						// default class everywhere below.
						listClass = (List<Clazz>) result.getObject();
						// With no classes, only a toast is shown, so the popup list gets no
						// adapter and the grid stays unset.
						if (listClass.size() == 0) {
							ToastUtils.displayTextShort(ElecSignActivity.this,
									"当前用户无相关班级信息");
						} else {
							// With fewer than 5 classes the popup is 120dp wide and wraps its
							// height (e.g. 3 rows). With 5 or more it is fixed at 120dp by 190dp,
							// the same size initPopupWindow gives it.
							if (listClass.size() < 5) {
								morePopupWindow
										.setWidth(ContextUtils.dip2px(120.0f,
												ElecSignActivity.this));
								morePopupWindow
										.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
							} else {
								morePopupWindow.setWindowLayoutMode(ContextUtils
										.dip2px(120.0f, ElecSignActivity.this),
										ContextUtils.dip2px(190.0f,
												ElecSignActivity.this));
							}
							className.setText(listClass.get(0).getName());
							// The adapter starts with the empty eSignList and the first class's
							// charge-teacher flag. Its callback receives a map whose keys are
							// normalNum, leaveNum and absentNum, and it rebuilds only stateText.
							// For example, values "20", "1" and "2" render as 20位入校、1位请假、2位缺席,
							// with the numbers in green, orange and red.
							electronicSignGridviewAdapter = new ElecSignGridviewAdapter(
									ElecSignActivity.this, eSignList,
									getLoginedUser(), new Callback2() {

										@Override
										public void callback(Object... params) {
											Map<String, String> numMap = (Map<String, String>) params[0];
											String state = "<font color='#4caf50'>"
													+ numMap.get("normalNum")
													+ "</font>位入校、"
													+ "<font color='#f57f17'>"
													+ numMap.get("leaveNum")
													+ "</font>位请假、"
													+ "<font color='#f44336'>"
													+ numMap.get("absentNum")
													+ "</font>位缺席";
											TextViewHtmlUtil
													.setTextByBqImg(
															ElecSignActivity.this,
															stateText,
															state,
															30,
															30);
										}
									}, listClass.get(0).isChargeTeacher());
							electronicSignGridView
									.setAdapter(electronicSignGridviewAdapter);

							// The popup adapter's callback gets the chosen Clazz in params[0] and
							// shows its name at once, before any sign data loads.
							classPopupListAdapter = new ClassPopupListAdapter(
									ElecSignActivity.this, listClass,
									new Callback2() {

										@Override
										public void callback(Object... params) {
											final Clazz c = (Clazz) params[0];
											className.setText(c.getName());
											// A class switch never fetches schedules. If the first
											// load has not cached an id (no schedule, or the sign
											// request did not succeed), switching only shows the
											// no-schedule toast.
											String seheduleId = (String) CacheUtils
													.getObjectFromCache("early_schedule.id");
											if (!Validators
													.isEmpty(seheduleId)) {
												GetClassSignTask classSignTask = new GetClassSignTask(
														ElecSignActivity.this);
												classSignTask
														.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<List<ElecSignState>>() {

															@Override
															public void successCallback(
																	com.selmelia.andframe.bigapple.asynctask.helper.Result<List<ElecSignState>> r) {
																eSignList = r
																		.getValue();
																// Each entry's status is compared with the three
																// SignStateType values, so a status matching none of
																// them is counted in no bucket. With 30 entries of
																// which 25 are normal, 2 leave, 1 absent and 2
																// other, the text reads 共30位同学 and 25/2/1.
																int normalNum = 0;
																int leaveNum = 0;
																int absentNum = 0;
																for (ElecSignState eSign : eSignList) {
																	if (SignStateType.NORMAL
																			.getValue() == eSign
																			.getStatus()) {
																		normalNum++;
																	}
																	if (SignStateType.LEAVE
																			.getValue() == eSign
																			.getStatus()) {
																		leaveNum++;
																	}
																	if (SignStateType.ABSENT
																			.getValue() == eSign
																			.getStatus()) {
																		absentNum++;
																	}
																}
																String num = "共<font color='#333333'>"
																		+ eSignList
																				.size()
																		+ "</font>位同学";
																String state = "<font color='#4caf50'>"
																		+ normalNum
																		+ "</font>位入校、"
																		+ "<font color='#f57f17'>"
																		+ leaveNum
																		+ "</font>位请假、"
																		+ "<font color='#f44336'>"
																		+ absentNum
																		+ "</font>位缺席";
																TextViewHtmlUtil
																		.setTextByBqImg(
																				ElecSignActivity.this,
																				stateText,
																				state,
																				30,
																				30);
																TextViewHtmlUtil
																		.setTextByBqImg(
																				ElecSignActivity.this,
																				stuNumText,
																				num,
																				30,
																				30);
																// Uses the selected class's charge-teacher flag, so
																// the grid reflects the class just picked rather
																// than the first one.
																electronicSignGridviewAdapter
																		.notifyDataSetChanged(
																				eSignList,
																				c.isChargeTeacher());
															}
														});
												// Arguments are the user, the class id and the
												// schedule id, in that order; the first-load paths
												// use the same order.
												classSignTask.execute(
														getLoginedUser(),
														c.getId(), seheduleId);
											} else {
												ToastUtils
														.displayTextShort(
																ElecSignActivity.this,
																"当前学校无考勤时段，暂不能显示考勤信息");
											}
										}
									});
							// The popup can only list classes from this point on; the switch
							// button may open it earlier, but it will be empty.
							moreListView.setAdapter(classPopupListAdapter);

							// 每次打开班级时先取一次缓存的schedule_id，如果没有则再请求schedule获取考勤时段
							if (null != CacheUtils
									.getObjectFromCache("early_schedule.id")) {
								// The cache is read twice, once for the null check and once here;
								// both reads use the same key.
								String seheduleId = (String) CacheUtils
										.getObjectFromCache("early_schedule.id");
								GetClassSignTask classSignTask = new GetClassSignTask(
										ElecSignActivity.this);
								classSignTask
										.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<List<ElecSignState>>() {

											@Override
											public void successCallback(
													com.selmelia.andframe.bigapple.asynctask.helper.Result<List<ElecSignState>> r) {
												// Same counting and rendering as a class switch, but
												// the charge-teacher flag always comes from
												// listClass.get(0), the default class.
												eSignList = r.getValue();
												int normalNum = 0;
												int leaveNum = 0;
												int absentNum = 0;
												for (ElecSignState eSign : eSignList) {
													if (SignStateType.NORMAL
															.getValue() == eSign
															.getStatus()) {
														normalNum++;
													}
													if (SignStateType.LEAVE
															.getValue() == eSign
															.getStatus()) {
														leaveNum++;
													}
													if (SignStateType.ABSENT
															.getValue() == eSign
															.getStatus()) {
														absentNum++;
													}
												}
												String num = "共<font color='#333333'>"
														+ eSignList.size()
														+ "</font>位同学";
												String state = "<font color='#4caf50'>"
														+ normalNum
														+ "</font>位入校、"
														+ "<font color='#f57f17'>"
														+ leaveNum
														+ "</font>位请假、"
														+ "<font color='#f44336'>"
														+ absentNum
														+ "</font>位缺席";
												TextViewHtmlUtil
														.setTextByBqImg(
																ElecSignActivity.this,
																stateText,
																state,
																30,
																30);
												TextViewHtmlUtil
														.setTextByBqImg(
																ElecSignActivity.this,
																stuNumText,
																num,
																30,
																30);
												electronicSignGridviewAdapter
														.notifyDataSetChanged(
																eSignList,
																listClass
																		.get(0)
																		.isChargeTeacher());

											}
										});
								classSignTask.execute(getLoginedUser(),
										listClass.get(0).getId(), seheduleId);
							} else {
								// Fetches schedules for today's date, formatted by
								// DateUtils.date2StringByDay, because no schedule id is cached
								// yet.
								KaoqinScheduleTask kaoqinScheduleTask = new KaoqinScheduleTask(
										ElecSignActivity.this,
										DateUtils.date2StringByDay(new Date()));
								kaoqinScheduleTask
										.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<ArrayList<Schedule>>() {

											@Override
											public void successCallback(
													com.selmelia.andframe.bigapple.asynctask.helper.Result<ArrayList<Schedule>> arg0) {
												scheduleList = arg0.getValue();
												// The list must be non-null and non-empty, with a
												// non-null first element; otherwise a toast says the
												// school has no attendance period and no sign data
												// is requested.
												if (scheduleList != null
														&& !scheduleList.isEmpty()
														&& scheduleList.get(0) != null) {
													GetClassSignTask classSignTask = new GetClassSignTask(
															ElecSignActivity.this);
													classSignTask
															.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<List<ElecSignState>>() {

																@Override
																public void successCallback(
																		com.selmelia.andframe.bigapple.asynctask.helper.Result<List<ElecSignState>> r) {
																	eSignList = r
																			.getValue();
																	int normalNum = 0;
																	int leaveNum = 0;
																	int absentNum = 0;
																	for (ElecSignState eSign : eSignList) {
																		if (SignStateType.NORMAL
																				.getValue() == eSign
																				.getStatus()) {
																			normalNum++;
																		}
																		if (SignStateType.LEAVE
																				.getValue() == eSign
																				.getStatus()) {
																			leaveNum++;
																		}
																		if (SignStateType.ABSENT
																				.getValue() == eSign
																				.getStatus()) {
																			absentNum++;
																		}
																	}
																	String num = "共<font color='#333333'>"
																			+ eSignList
																					.size()
																			+ "</font>位同学";
																	String state = "<font color='#4caf50'>"
																			+ normalNum
																			+ "</font>位入校、"
																			+ "<font color='#f57f17'>"
																			+ leaveNum
																			+ "</font>位请假、"
																			+ "<font color='#f44336'>"
																			+ absentNum
																			+ "</font>位缺席";
																	TextViewHtmlUtil
																			.setTextByBqImg(
																					ElecSignActivity.this,
																					stateText,
																					state,
																					30,
																					30);
																	TextViewHtmlUtil
																			.setTextByBqImg(
																					ElecSignActivity.this,
																					stuNumText,
																					num,
																					30,
																					30);
																	electronicSignGridviewAdapter
																			.notifyDataSetChanged(
																					eSignList,
																					listClass
																							.get(0)
																							.isChargeTeacher());
																	// The id is cached only after the sign states load
																	// successfully. Later class switches then read it
																	// from the cache, and the first load takes the
																	// cached branch the next time this screen opens.
																	CacheUtils
																			.setObjectToCache(
																					"early_schedule.id",
																					scheduleList
																							.get(0)
																							.getId());
																}
															});
													// Uses the first schedule's id directly here,
													// because it is only written to the cache inside the
													// success callback above.
													classSignTask
															.execute(
																	getLoginedUser(),
																	listClass
																			.get(0)
																			.getId(),
																	scheduleList
																			.get(0)
																			.getId());
												} else {
													ToastUtils
															.displayTextShort(
																	ElecSignActivity.this,
																	"当前学校无考勤时段，暂不能显示考勤信息");
												}
											}
										});
								// The schedule task takes only the user; the date was already
								// given to its constructor.
								kaoqinScheduleTask.execute(getLoginedUser());
							}

						}
					}
				});
		// Starts the whole chain: class list, then popup sizing and adapters, then schedule lookup
		// if needed, then sign states.
		getClassesByTeacherIdTask.execute(params);

	}

	/**
	 * Creates the popup and finds its list before anything else, and makes rightBtn toggle the
	 * popup open and closed.
	 */
	private void initTitle() {
		morePopupWindow = initPopupWindow();
		moreListView = (ListView) morePopupWindow.getContentView()
				.findViewById(R.id.listView);
		rightBtn.setBackgroundResource(R.drawable.btn_switch_class);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (morePopupWindow.isShowing()) {
					morePopupWindow.dismiss();
				} else {
					// The popup is placed at the top-right of elecSignLayout, shifted 2dp and
					// 77dp, both converted to pixels for the current screen density.
					int xOffset = ContextUtils.dip2px(2.0f,
							ElecSignActivity.this);
					int yOffset = ContextUtils.dip2px(77.0f,
							ElecSignActivity.this);
					morePopupWindow
							.showAtLocation(elecSignLayout, Gravity.TOP
									| Gravity.RIGHT, xOffset, yOffset);
				}
			}
		});
	}

	/**
	 * Inflates the class list layout without a parent and gives it a default size of 120dp by
	 * 190dp. The popup is focusable and has a background drawable; the class-list callback may
	 * resize it later.
	 */
	private PopupWindow initPopupWindow() {
		View contentView = getLayoutInflater().inflate(
				R.layout.switch_class_popup_window_list, null);

		PopupWindow popupWindow = new PopupWindow(contentView,
				ContextUtils.dip2px(120.0f, this),
				ContextUtils.dip2px(190.0f, this));

		popupWindow.setContentView(contentView);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.more_select_popup_window));

		return popupWindow;
	}

	/**
	 * Only hiding is handled: the keyboard is hidden through the decor view's application window
	 * token when isShow is false and isKeyboardShowing is true, and the flag is left unchanged.
	 */
	public void showSoftInput(boolean isShow) {
		if (isShow != isKeyboardShowing) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (!isShow) {
				imm.hideSoftInputFromWindow(getWindow().getDecorView()
						.getApplicationWindowToken(), 2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Unlike the return button, this opens FrameMainActivity with showInbox set to true, then
	 * finishes this screen with the same slide animation.
	 */
	@Override
	public void onBackPress() {
		Intent intent = new Intent(ElecSignActivity.this,
				FrameMainActivity.class);
		intent.putExtra("showInbox", true);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
