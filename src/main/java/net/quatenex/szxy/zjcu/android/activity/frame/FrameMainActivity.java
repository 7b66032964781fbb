/*
 * Runs the main screen shown after login: a three-page ViewPager with a message list, a grid of
 * modules chosen by the user's role, and a class-circle share feed with pull-down refresh and
 * scroll-to-end paging, plus a title bar with a contacts button and a "more" popup. onCreate runs
 * the init steps in a fixed order, and each page's init method sets up its adapter and starts
 * loading. Message state (msgLists, latestMsgList, unreadInboxNum, newMsgCount,
 * contentAreaAdapter) is inherited and shared by the message methods. The share feed lives in
 * allShareList and is mirrored per user in ClassShareModel. onResume restores the tab, handles
 * extras from the edit and image screens, refreshes messages and the unread marker, and logs a
 * login at most once per day.
 */
package net.quatenex.szxy.zjcu.android.activity.frame;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.ClassCircleEditActivity;
import net.quatenex.szxy.zjcu.android.activity.contact.ContactActivity;
import net.quatenex.szxy.zjcu.android.activity.login.LoginActivity;
import net.quatenex.szxy.zjcu.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.zjcu.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.zjcu.android.adapter.EtohListViewAdapter;
import net.quatenex.szxy.zjcu.android.adapter.MorePopupListAdapter;
import net.quatenex.szxy.zjcu.android.adapter.MyPagerAdapter;
import net.quatenex.szxy.zjcu.android.adapter.classShare.ClassShareAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.GetElecGrowTask;
import net.quatenex.szxy.zjcu.android.asynctask.LatestMsgTask;
import net.quatenex.szxy.zjcu.android.asynctask.classShare.ClassCircleShareTask;
import net.quatenex.szxy.zjcu.android.asynctask.kaoqin.GetIsSyncTask;
import net.quatenex.szxy.zjcu.android.asynctask.login.ValidateUserInfoTask;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.entity.EtohShowModule;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.MessageDto;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.enums.EventTypeEnum;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.listener.impl.EtohListViewItemClickListener;
import net.quatenex.szxy.zjcu.android.listener.impl.MyOnPageChangeListener;
import net.quatenex.szxy.zjcu.android.model.ModuleMiningModel;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.zjcu.android.resourse.EtohShowModuleResource;
import net.quatenex.szxy.zjcu.android.util.AlertDialogUtils;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;
import net.quatenex.szxy.zjcu.android.util.ImageUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * Besides building the screen, it overrides the base class's hooks for the red points, the share
 * list, the latest messages and the weixin list, so broadcasts and other screens can refresh this
 * screen.
 */
public class FrameMainActivity extends BaseFrameMainActivity{
	private View frameBjqLayout;
	private View frameXxLayout;
	private View frameJxhdLayout;
	EtohListViewAdapter etohListviewAdapter;
	private int offset = 0;//动画图片偏移量
	private TextView t1,t2,t3;
	private ImageView cursor, redPoint2;
	@InjectView(R.id.redPoint1)
	private ImageView redPoint1;
	@InjectView(R.id.leftIcon)
	private ImageView leftIcon;
	@InjectView(R.id.rightMoreBtn)
	private Button rightMoreBtn;
	private final int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	private ViewPager vPager;
	private List<View> listViews;
	private MyOnPageChangeListener myOnPageChangeListener = null;
	@InjectView(R.id.schoolTitle)
	private TextView schoolTitle;
	private View pull2refresh_footer;
	private TextView pull2refresh_footer_textview;
	private ProgressBar pull2refresh_footer_progress;
	@InjectView(R.id.contactsBtn)
	private Button contactsBtn;
	
	private PopupWindow morePopupWindow;
	private ListView moreListView;
	private MorePopupListAdapter morePopupListAdapter;
	private ListView msgListView;
	private String fromWhere;
	@InjectView(R.id.mainLayout)
	private LinearLayout mainLayout;
	/**
	 * Static, so the value is shared by every instance of the screen. False after a scroll page
	 * comes back empty, which stops scroll paging until a pull-down refresh or initBjq sets it
	 * true again.
	 */
	private static boolean isLoadMore = true;
	private List<MessageDto> latestMsgList = new ArrayList<MessageDto>();
	List<ElecGrow> elecGrowList = new ArrayList<ElecGrow>();
	//classCircle share
	private PullToRefreshListView classCircleListView;
	private ClassShareAdapter classShareAdapter;
	private Button classCircleEdit;
	private List<EtohShowModule> etohShowModules = new ArrayList<EtohShowModule>();
	private ListView etohListView;
	private List<ClassShare> shareList = new ArrayList<ClassShare>();
	private List<ClassShare> allShareList = new ArrayList<ClassShare>();

	/**
	 * Static page index, -1 until a tab label is clicked; onResume uses it to reopen that tab
	 * after the app returns from the background.
	 */
	private static int lastSelectedMainTab = -1;
	 private EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
     /**
      * Day string read from preferences per account in onResume to decide whether today's login
      * still needs logging.
      */
     private static String lastLoginInDate = "";
     private final int cachePagers = 2;
     /**
      * Keeps onResume from registering the new message receiver a second time.
      */
     private boolean newMessageRegistered = false;
     
	 /**
	  * Each tab label gets one instance holding its page index: 0 messages, 1 modules, 2 class
	  * circle, matching the page order in initViewPager.
	  */
	 public class MyOnClickListener implements View.OnClickListener {
	        private int index = 0;
	        public MyOnClickListener(int i) {
	            index = i;
	        }
			public void onClick(View v) {
				vPager.setCurrentItem(index);
				// Remembered so a return from the background reopens the tab the user last picked.
				lastSelectedMainTab = index;
			}
	    };
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_main);
		initTittle();
		initTextView();
		// Must run before initViewPager, because the page change listener takes the offset, bmpW
		// and cursor computed here.
		initImageView();
		initViewPager();
		initValidateUser();
	}
	
	
	private void initTittle(){
		schoolTitle.setText(getLoginedUser().getSchoolName());
		contactsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records use of the contact module for this user before the contacts screen
				// opens.
				ModuleMiningModel.instance(FrameMainActivity.this).addMpModuleMining(ModuleType.CONTACT_TXL,loginedUser);
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NO_USER_ACTION keeps Android from calling onUserLeaveHint on this
				// screen when it starts the next one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(FrameMainActivity.this, ContactActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		
		morePopupWindow =  initPopupWindow();
		moreListView = (ListView) morePopupWindow.getContentView().findViewById(R.id.listView);
		// The delete listener clears the weixin message lists in place and pushes the empty list
		// to the message adapter.
		morePopupListAdapter = new MorePopupListAdapter(FrameMainActivity.this, getLoginedUser(), morePopupWindow,handler,new MorePopupListAdapter.DelWeixinMsgListener() {
			
			@Override
			public void deleteWeixinMsgList() {
				msgLists.clear();
				contentAreaAdapter.notifyDataSetChanged(msgLists);
			}
		});
		moreListView.setAdapter(morePopupListAdapter);
		rightMoreBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button toggles the popup: a tap while it shows closes it, otherwise it
				// opens.
				if( morePopupWindow.isShowing()){
					morePopupWindow.dismiss();
				}else{
					// Offsets are given in dp and turned into pixels, so the popup sits 3 dp from
					// the right edge and 77 dp below the top of mainLayout at any screen density.
					int offsetX = (int) DisplayUtils.getPxByDp(FrameMainActivity.this, 3);
					int offsetY = (int) DisplayUtils.getPxByDp(FrameMainActivity.this, 77);
					morePopupWindow.showAtLocation(mainLayout, Gravity.TOP|Gravity.RIGHT, offsetX, offsetY);
				}
			}
		});
	}
	
	 private PopupWindow initPopupWindow(){
	     	View popupWindowView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
	 		// Width is 160 dp converted to pixels; height wraps the list inside.
	 		PopupWindow window = new PopupWindow(popupWindowView, ContextUtils.dip2px(160, this), LinearLayout.LayoutParams.WRAP_CONTENT);			
	 		window.setContentView(popupWindowView);
	 		// Focusable so the popup takes touches and the back key while it is open.
	 		window.setFocusable(true);
	 		window.setBackgroundDrawable(getResources().getDrawable( R.drawable.more_select_popup_window));
	 		return window;
	     }

	
	private void initTextView() {
		t1 = (TextView) findViewById(R.id.text1);	
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);;
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}
	
	
	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		// The bitmap is decoded only to read its width, which the cursor centring below uses.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.bg_nav_contacts_1).getWidth();//获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor under the first of three equal tabs. Example: a 1080 px screen and a
		// 120 px image give (360 - 120) / 2 = 120 px. Integer division drops any half pixel, and
		// the offset goes negative if the image is wider than a third of the screen.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// The first two pages inflate content_layout separately, so each page's contentArea lookup
		// finds its own ListView.
		frameXxLayout = mInflater.inflate(R.layout.content_layout,null);
		initXx();
		listViews.add(frameXxLayout);
		
		frameJxhdLayout = mInflater.inflate(R.layout.content_layout,null);
		initJxhd();
		listViews.add(frameJxhdLayout);
		
		frameBjqLayout = mInflater.inflate(R.layout.class_circle,null);
		initBjq();
		listViews.add(frameBjqLayout);
		
		vPager.setAdapter(new MyPagerAdapter(listViews));
		vPager.setCurrentItem(0);
		// The listener starts at index 0 and moves the cursor using the same offset and image
		// width as initImageView.
		myOnPageChangeListener = new MyOnPageChangeListener(offset, 0,  bmpW,  cursor);
		vPager.setOnPageChangeListener(myOnPageChangeListener);
		// With three pages, a limit of 2 keeps every page alive, so the lists and their loaded
		// data survive swipes between tabs.
		vPager.setOffscreenPageLimit(2);
	}
	
	
	private void initXx(){
		
		msgListView = (ListView) frameXxLayout.findViewById(R.id.contentArea);
		// The adapter keeps the list objects it is given, but the message methods later swap
		// msgLists and latestMsgList for new objects, so each refresh passes the current lists
		// again.
		contentAreaAdapter = new ContentAreaAdapter(FrameMainActivity.this,latestMsgList,msgLists,new ContentAreaAdapter.DelMshListener() {
			
			@Override
			public void deleteMsg(MsgList msgList) {
				delMsg(msgList);
			}
		},getLoginedUser(),etohUserDaoAdapter);
		msgListView.setAdapter(contentAreaAdapter);
		// Starts the async fetch of latest messages, loads the weixin lists from the database at
		// once, and then shows whatever both hold so far.
		getLatestMsgList();
		refreshWeiXinMsgList();
		contentAreaAdapter.notifyDataSetChanged(msgLists, latestMsgList);
	}
	

	
	private void initJxhd(){
		etohListView = (ListView) frameJxhdLayout.findViewById(R.id.contentArea);
		// The adapter starts with an empty list, and the role's list built below replaces the
		// field. The notify call at the end passes that new list to the adapter.
		etohListviewAdapter = new EtohListViewAdapter(FrameMainActivity.this, etohShowModules);
		etohListView.setAdapter(etohListviewAdapter);
		etohListView.setOnItemClickListener(new EtohListViewItemClickListener(FrameMainActivity.this, getLoginedUser()));
		// Roles are checked in order teacher, parent, student; a user matching none keeps the
		// empty module list.
		if(getLoginedUser().isTeacher()){
			etohShowModules = EtohShowModuleResource.getTeaShow(getLoginedUser());
		}else if(getLoginedUser().isParent()){
			etohShowModules = EtohShowModuleResource.getParShow(getLoginedUser());
			// Parents only: an async check whose result object equals 1 adds the video sign module
			// to the end of the list and refreshes the grid.
			GetIsSyncTask task = new GetIsSyncTask(this,true);
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				
				@Override
				public void successCallback(Result result) {
					int op = (Integer) result.getObject();
					if( op == 1){
						etohShowModules.add(new EtohShowModule(R.drawable.icon_edit_spdd_inquire, ModuleType.VIEW_VIDEO_SIGN.toString(), ModuleType.VIEW_VIDEO_SIGN));
						etohListviewAdapter.notifyDataSetChanged(etohShowModules);
					}
				}
			});
			task.execute(new Params(loginedUser));
			
			
		}else if(getLoginedUser().isStudent()){
			etohShowModules = EtohShowModuleResource.getStuShow();
		}
		etohListviewAdapter.notifyDataSetChanged(etohShowModules);
		
	}
	
	
	private void initBjq(){
		classCircleEdit = (Button) frameBjqLayout.findViewById(R.id.classCircleEdit);
		classCircleListView = (PullToRefreshListView)  frameBjqLayout.findViewById(R.id.classCircleListView);
		// Reset because the static flag may still be false from an earlier instance that reached
		// the end of the feed.
		isLoadMore = true;
		pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		redPoint2 = (ImageView) findViewById(R.id.redPoint2);		
		
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		classCircleListView.addFooterView(pull2refresh_footer);
		classCircleListView.setDividerHeight(0);
		classShareAdapter = new ClassShareAdapter(this, getLoginedUser(),allShareList,shareList);
		classCircleListView.setAdapter(classShareAdapter);
		// Shows the cached feed if there is one, or else fetches the first page.
		getClassShareList(loginedUser,this);

		classCircleEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModuleMiningModel.instance(FrameMainActivity.this).addMpModuleMining(ModuleType.SEND_BJQ,loginedUser);
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(FrameMainActivity.this, ClassCircleEditActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});
		classCircleListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-down asks for PAGE_DOWN, which replaces the whole feed with the newest
				// page.
				updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(),FrameMainActivity.this);
			}
		});
		classCircleListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passes the event on to the pull-to-refresh list before this screen's own paging
				// check.
				classCircleListView.onScrollStateChanged(view, scrollState);
				if (!isLoadMore) {
					return;
				}
				boolean loadMore = false;
				// Loads more only when scrolling stops at the last row, the footer included, and
				// the list does not all fit on screen. Example: 10 shares plus footer give count
				// 11; last visible position 10 with 6 rows visible triggers a load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& classCircleListView.getVisibleItemCount() != view.getCount()) {
					if(pull2refresh_footer.getVisibility() != View.VISIBLE){
						pull2refresh_footer.setVisibility(View.VISIBLE);
					}
					loadMore = true;
				}
				if (loadMore) {
					// Footer text and spinner show while the next page loads.
					pull2refresh_footer_textview.setText("\u52aa\u529b\u52a0\u8f7d\u4e2d");
					pull2refresh_footer_progress.setVisibility(View.VISIBLE);
					updateClassShareList(EventTypeEnum.PAGE_UP.getValue(),FrameMainActivity.this);
					
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				classCircleListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row fits on screen there is nothing to scroll to, so the footer is
				// hidden.
				if(visibleItemCount == totalItemCount){
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	private void getClassShareList(LoginedUser loginedUser, Context context){
			// allShareList is replaced by the list read from storage for this user id; an empty
			// result triggers a network refresh instead of a display.
			allShareList = ClassShareModel.instance(context).getClassShare(loginedUser.getUserId());
		if(allShareList.size() == 0){
			updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(),context);
		}else{
			classShareAdapter.notifyDataSetChanged(allShareList);
		}
	}
	
	private void updateClassShareList(final int eventType,final Context context){
			Params params = new Params(loginedUser);
			// The task is given the current allShareList as well as the event type.
			ClassCircleShareTask task = new ClassCircleShareTask(this, false, eventType, allShareList);
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				shareList = (List<ClassShare>) result.getObject();
				// PAGE_DOWN replaces the feed; PAGE_UP appends the returned page. Both paths hide
				// redPoint2 and refresh the adapter afterwards.
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()  ) {
		            allShareList.clear();
		            allShareList.addAll(shareList);
		            // Storage is cleared for the user before the batch insert, so it then holds
		            // the same first page as allShareList.
		            ClassShareModel.instance(context).removeAllClassShareByUserId(loginedUser.getUserId());
		            ClassShareModel.instance(context).addBatchShare(loginedUser, allShareList);
		    	    classCircleListView.onRefreshComplete("\u6700\u65b0\u66f4\u65b0" + DateUtils.date2StringBySecond(new Date()));
		            isLoadMore = true;
		        } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
		            if (shareList.size() == 0) {
		            	pull2refresh_footer_textview.setText("\u6ca1\u6709\u66f4\u591a\u8bb0\u5f55\u5566");
		                // An empty page means the end of the feed: the footer shows its end text
		                // and scroll paging stops.
		                isLoadMore = false;
		            } else {
		                allShareList.addAll(shareList);
		                // Only the new page is written, because earlier pages are already stored.
		                ClassShareModel.instance(context).addBatchShare(loginedUser, shareList);
		                pull2refresh_footer_textview.setText("\u4e0b\u6ed1\u52a0\u8f7d\u66f4\u591a");
		            }
		            pull2refresh_footer_progress.setVisibility(View.GONE);
		        }
				redPoint2.setVisibility(View.GONE);
				classShareAdapter.notifyDataSetChanged(allShareList);
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
				 if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					 // Sets the adapter again if the list has none before the refresh state is
					 // ended.
					 if( classCircleListView.getAdapter() == null){
						 classCircleListView.setAdapter(classShareAdapter);
					 }
		            classCircleListView.onRefreshComplete();
		        } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
		        	pull2refresh_footer_progress.setVisibility(View.GONE);
		        	pull2refresh_footer_textview.setText("\u4e0b\u6ed1\u52a0\u8f7d\u66f4\u591a");
		        }
				// Shows the message the failed result carries, whichever event type failed.
				ToastUtils.displayTextShort(context, result.getMessage());
			}
		});
		task.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
			
			@Override
			public void resultNullCallback() {
				 // A null result shows a fixed network toast; PAGE_DOWN ends the refresh, and
				 // PAGE_UP hides the spinner and resets the footer text.
				 if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
			        	ToastUtils.displayTextShort(FrameMainActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5148\u8fde\u63a5Wifi\u6216\u8702\u7a9d\u7f51\u7edc");
			            classCircleListView.onRefreshComplete();
			        } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
			        	 ToastUtils.displayTextShort(FrameMainActivity.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u5148\u8fde\u63a5Wifi\u6216\u8702\u7a9d\u7f51\u7edc");
			        	 pull2refresh_footer_progress.setVisibility(View.GONE);
				        pull2refresh_footer_textview.setText("\u4e0b\u6ed1\u52a0\u8f7d\u66f4\u591a");
			        }
			}
		});
		task.execute(params);
	}
	
	/**
	 * Checks the logged-in account with the server; a false flag does nothing.
	 */
	private void initValidateUser(){
		ValidateUserInfoTask task = new ValidateUserInfoTask(this,false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Result result) {
				boolean flag = (Boolean) result.getObject();
				if( flag){
					// The alert shows the server message with a fixed suffix, and its button sends
					// the user back to login.
					AlertDialogUtils.displayAlert(FrameMainActivity.this, "\u6e29\u99a8\u63d0\u793a", result.getMessage()+"\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", "\u786e\u5b9a", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Password is blanked before the user info is saved, so the stored
							// login info carries an empty password; the logged-in flag is then set
							// false and the login screen opened.
							getLoginedUser().setPassword("");
							ApplicationConfigHelper.setLastLoginUserInfo(FrameMainActivity.this, loginedUser);
							PreferenceModel.instance(FrameMainActivity.this).saveSystemProperties("has_logined.state", false, Types.BOOLEAN);
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.setClass(FrameMainActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					});
				}
				
			}
		});
		task.execute(new Params(getLoginedUser()));
	}
	
	@Override
	public void showRedPoint() {
		redPoint2.setVisibility(ImageView.VISIBLE);
	}

	@Override
	public void refreshClassShareList(int value) {
		// The refresh runs asynchronously, so the notify below uses the list as it is now. The red
		// point set here stays until the refresh's success callback hides it.
		updateClassShareList(EventTypeEnum.PAGE_DOWN.getValue(),this);
		classShareAdapter.notifyDataSetChanged(value,allShareList);
		showRedPoint();
	}
	
	@Override
	public void getLatestMsgList(){	
			Params params = new Params(getLoginedUser());
			LatestMsgTask task = new LatestMsgTask(FrameMainActivity.this, false);
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Result result) {
				List<MessageDto> tempList = (List<MessageDto>) result.getObject();
				// The result is cached per account id before it replaces latestMsgList, and the
				// message adapter then gets both lists.
				CacheUtils.setObjectToCache("latestmsg"+getLoginedUser().getAccountId(), tempList);
				latestMsgList = tempList;
				contentAreaAdapter.notifyDataSetChanged(msgLists,latestMsgList);
			}
		});
		task.execute(params);
	}
	
	
	public void getLatestElecGrow(){	
			// Asks for the first page of this account's records; the result replaces elecGrowList
			// and the message adapter is refreshed with notifyDataSetChanged2.
			GetElecGrowTask task = new GetElecGrowTask(FrameMainActivity.this, false, loginedUser, EventTypeEnum.PAGE_DOWN.getValue());
			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Result result) {
				elecGrowList = (List<ElecGrow>) result.getObject();
				
				contentAreaAdapter.notifyDataSetChanged2(msgLists);
			}
		});
			task.execute(new Params(),new Params(loginedUser.getAccountId()));
	}	
	
  	
	//刷新未读消息个数
	@Override
	public void refreshUnreadNum(boolean flag) {//是否是更新cache中的数据，否则用cache中的数据
		// Example for the cached path: a cached count of 2 with 0 unread shows the point; no
		// cached count and 0 unread hides it.
		if( flag){
			// Stored per account, so the path with the flag false can reuse the count later
			// without a new value.
			CacheUtils.setObjectToCache("latest.msg.count"+getLoginedUser().getAccountId(), newMsgCount);
			if( newMsgCount+unreadInboxNum !=0 ){
				redPoint1.setVisibility(View.VISIBLE);
			}else{
				redPoint1.setVisibility(View.GONE);
			}
		}else{
			Object object = CacheUtils.getObjectFromCache("latest.msg.count"+getLoginedUser().getAccountId());
			if( object !=null ){
				if((Integer)object + unreadInboxNum != 0){
					redPoint1.setVisibility(View.VISIBLE);
				}else{
					redPoint1.setVisibility(View.GONE);
				}
			}else{
				if( unreadInboxNum !=0 ){
					redPoint1.setVisibility(View.VISIBLE);
				}else{
					redPoint1.setVisibility(View.GONE);
				}
			}
		}
		
	}

	@Override
	public void refreshWeiXinMsgList() {
		// Reloads the lists for this account from the database and recomputes unreadInboxNum as
		// their sum, e.g. counts of 1, 0 and 4 give 5.
		msgLists = msgListDaoAdapter.getMsgLists(getLoginedUser().getAccountId());
		unreadInboxNum = 0;
		for(MsgList msgList : msgLists){
			unreadInboxNum += msgList.getUnreadedNum();
		}
		// Orders newest first: a list whose modify time is earlier than the other's sorts after
		// it. Lists with equal modify times compare as equal and keep their loaded order.
		Collections.sort(msgLists, new Comparator<MsgList>() {
			@Override
			public int compare(MsgList lhs, MsgList rhs) {
				return rhs.getModifyTime().compareTo(lhs.getModifyTime());
			}
		});
		contentAreaAdapter.notifyDataSetChanged(msgLists,latestMsgList);
	}
	
	@Override
	protected void onDestroy() {
		// Each receiver that is set is unregistered and then nulled, so it is never unregistered
		// twice; super.onDestroy runs last.
		if( newMessageReceiver != null ){
			unregisterReceiver(newMessageReceiver);
			newMessageReceiver = null;
		}
		if( helper != null ){
			unregisterReceiver(helper);
			helper = null;
		}
		if( networkReceiver != null ){
			unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		if( newNumReceiver != null ){
			unregisterReceiver(newNumReceiver);
			newNumReceiver = null;
		}
		if( newShareReceiver != null ){
			unregisterReceiver(newShareReceiver);
			newShareReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The new message receiver is registered on the first resume with the new weixin message
		// action.
		if( newMessageReceiver != null && !newMessageRegistered ){
			registerReceiver(newMessageReceiver, new IntentFilter("action.new.weixin.message"));
			newMessageRegistered = true;
		}
		// Reopens the last chosen tab after a return from the background, or the pager's current
		// index if no tab was ever clicked; the flag is then cleared.
		if(runInBackground){		
			if( lastSelectedMainTab == -1){
				lastSelectedMainTab = myOnPageChangeListener.getCurrIndex();
			}
			vPager.setCurrentItem(lastSelectedMainTab);	
			
		}
		runInBackground = false;
		if( newMsgCount <= 0){//如果没有新消息了，则删除通知
			notificationMgr.cancel(Constants.NOTIFICATION_ICON_ID);
		}
		// Extras are removed after they are read, so a later resume does not add the same share
		// again or switch tabs again.
		Intent intent = getIntent();
		fromWhere = intent.getStringExtra("fromWhere");
		if( "from_edit".equals(fromWhere)){
			ClassShare localShare =(ClassShare) intent.getSerializableExtra("localShare");
			if(  localShare != null){
				// A share just made in the edit screen goes to the top of the feed and into
				// storage at once, and the class circle page is selected.
				allShareList.add(0,localShare);
				classShareAdapter.notifyDataSetChanged(allShareList);
				ClassShareModel.instance(this).addLocalShare(localShare);
				intent.removeExtra("localShare");
			}
			vPager.setCurrentItem(2);	
		}else if( "from_image".equals(fromWhere)){
			vPager.setCurrentItem(2);	
		}
		intent.removeExtra("fromWhere");
		// Starts the latest message fetch, reloads the weixin lists, and redraws the unread point
		// from the cached count.
		getLatestMsgList();
		refreshWeiXinMsgList();
		refreshUnreadNum(false);
		contentAreaAdapter.notifyDataSetChanged(msgLists,latestMsgList);
		
		
		// Set by the profile screen: the head icon path is rebuilt for this account, shown with a
		// default bitmap as the placeholder and the fallback, and the popup list is redrawn.
		if( ProfileActivity.updatePortraitFlag){
			getLoginedUser().setHeadIcon(ImageUtils.getProfilePathBig(getLoginedUser().getAccountId()));
			Bitmap defaultIcon = BitmapFactory.decodeResource(this.getResources(),R.drawable.img_photo01);
			AnBitmapUtilsFace.display(leftIcon, getLoginedUser().getHeadIcon(), defaultIcon, defaultIcon, true);
			morePopupListAdapter.notifyDataSetChanged();
		}		
			//日志接口
				lastLoginInDate = (String) PreferenceModel.instance(FrameMainActivity.this).getSystemProperties("last.login.in.date" + getLoginedUser().getAccountId(),null,Types.STRING);
				// A login is logged when no date is stored for this account or the stored day
				// differs from today's day string.
				if( Validators.isEmpty(lastLoginInDate)){
					SzxyHttpUtils.logLogin(FrameMainActivity.this,getLoginedUser(),getLoginedUser().getAccountId());
				}else{
					if( !lastLoginInDate.equals(DateUtils.currentDate2StringByDay())){
						SzxyHttpUtils.logLogin(FrameMainActivity.this,getLoginedUser(),getLoginedUser().getAccountId());
					}
				}
			
	}
	
}
