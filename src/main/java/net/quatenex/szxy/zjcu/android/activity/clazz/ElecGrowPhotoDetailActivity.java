/*
 * Shows one student's growth-record timeline, with the account id and name taken from the intent,
 * and lets the user add text, camera photos, album photos and recorded videos to it. Entries are
 * read first from the local ElecGrowModel store, and only an empty store triggers a
 * GetElecGrowTask fetch. Pull-down replaces the whole set, and reaching the end of the list
 * appends the next page. allElecGrowList is the flat shared list, and sortListElecGrow rebuilds
 * the per-day elecGrowListByDay from it; the adapter holds that grouped list instance, so it is
 * refilled in place, never reassigned. A new entry is saved locally and inserted into both lists
 * before AddElecGrowTask runs, and its media files are uploaded separately through uploadFile.
 */
package net.quatenex.szxy.zjcu.android.activity.clazz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.activity.RecorderVideoActivity;
import net.quatenex.szxy.zjcu.android.adapter.ElecPhotoDetailListAdapter;
import net.quatenex.szxy.zjcu.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.zjcu.android.asynctask.AddElecGrowTask;
import net.quatenex.szxy.zjcu.android.asynctask.GetElecGrowTask;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.enums.ElecGrowEnum;
import net.quatenex.szxy.zjcu.android.enums.EventTypeEnum;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.model.ElecGrowModel;
import net.quatenex.szxy.zjcu.android.resourse.ImagesResource;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.ImageContextUtils;
import net.quatenex.szxy.zjcu.android.util.ImageUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.StringUtil;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 电子成长记录
 */
public class ElecGrowPhotoDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys read in initWidgits: the account id selects whose records are loaded,
	 * stored and posted to, and the name becomes the title.
	 */
	public static final String PARAM_ACCOUNTID = "accountId";
	public static final String PARAM_STUDENT_NAME = "studentName";

	/**
	 * Request codes matched in onActivityResult; they must stay distinct, since the branches there
	 * are chosen by these values alone.
	 */
	private static final int REQUEST_LOAD_IMAGE = 1;
	private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;
	private static final int REQUEST_VIDEO_CAPTURE = 3;
	
	/**
	 * Records the last state asked of showSoftInput rather than querying the keyboard, and the
	 * content click handler toggles on it.
	 */
	private boolean isKeyboardShowing = false;
	@InjectView(R.id.weixinToolGridView)
	private GridView weixinToolGridView;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.elecGrowDetailList)
	private PullToRefreshListView elecGrowDetailListView;
	@InjectView(R.id.r2)
	private RelativeLayout r2;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.content)
	private EditText content;
	@InjectView(R.id.sendBtn)
	private Button sendBtn;
	
	
	
	@InjectView(R.id.sendBtn3)
	private Button sendBtn3;
	
	@InjectView(R.id.weixinTool)
	private View weixinTool;
        
	@InjectView(R.id.weixinBgGridView)
	private GridView weixinBgGridView;

	/**
	 * Holds only the most recent page returned by GetElecGrowTask.
	 */
	private List<ElecGrow> elecGrowList = new ArrayList<ElecGrow>();

	/**
	 * Flat list of every loaded entry; new posts are inserted at index 0, it is handed to
	 * GetElecGrowTask, and sortListElecGrow groups from it.
	 */
	private List<ElecGrow> allElecGrowList = new ArrayList<ElecGrow>();

	/**
	 * One inner list per day string; the adapter is built with this exact instance, so code clears
	 * and refills it instead of assigning a new list.
	 */
	private List<List<ElecGrow>> elecGrowListByDay = new ArrayList<List<ElecGrow>>();

	private ElecPhotoDetailListAdapter elePhotoGridviewAdapter;

	private String accountIdExtra = null;
	private String studentName = "";

	/**
	 * Static, so its value is shared by all instances of the activity; it is reset to true in
	 * initWidgits and on refresh, and set false once a page-up returns no entries, which stops
	 * further end-of-list loads.
	 */
	private static boolean isLoadMore = true;

	private View pull2refresh_footer;

	private TextView pull2refresh_footer_textview;

	private ProgressBar pull2refresh_footer_progress;

	/**
	 * Pending camera request from ImageContextUtils; its value is read in onActivityResult and
	 * onSaveInstanceState.
	 */
	private Result<Uri> result;

	/**
	 * Camera picture Uri, restored from saved state so a camera result can still be handled after
	 * the activity is recreated.
	 */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// loginedUser must be restored before initWidgits, which calls isParent on it straight
			// away.
			loginedUser = (LoginedUser) savedInstanceState.getSerializable("loginedUser");
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		// initWidgits works on the view fields, so it runs only after the layout is set.
		setContentView(R.layout.elec_grow_photo_detail);

		initWidgits();
	}

	private void initWidgits() {
		// Parents get r2 hidden; everything else is set up the same for them.
		if (loginedUser.isParent()) {
			r2.setVisibility(View.GONE);
		}
		accountIdExtra = this.getIntent().getStringExtra(PARAM_ACCOUNTID);
		studentName = this.getIntent().getStringExtra(PARAM_STUDENT_NAME);
		returnBtn.setVisibility(View.VISIBLE);
		title.setText(studentName);

		// The footer shows load-more status text and a progress bar and is toggled by the scroll
		// listener and the task callbacks.
		pull2refresh_footer = LayoutInflater.from(this).inflate(R.layout.pull2refresh_footer, null);
		pull2refresh_footer_textview = (TextView) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_textview);
		pull2refresh_footer_progress = (ProgressBar) pull2refresh_footer.findViewById(R.id.pull2refresh_footer_progressbar);
		elecGrowDetailListView.addFooterView(pull2refresh_footer);
		// Reset here because the static flag may still be false from an earlier instance that
		// reached the last page.
		isLoadMore = true;
		// Runs before the adapter is created: a non-empty cache is grouped into elecGrowListByDay
		// at once, while an empty one starts a PAGE_DOWN fetch whose callback later notifies the
		// adapter.
		getLocalElecGrowList();

		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		elePhotoGridviewAdapter = new ElecPhotoDetailListAdapter(this, elecGrowListByDay);
		elecGrowDetailListView.setAdapter(elePhotoGridviewAdapter);
		// Pull-down reloads the first page; on success the task result replaces allElecGrowList
		// and the stored records.
		elecGrowDetailListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				updateElecGrowList(EventTypeEnum.PAGE_DOWN.getValue(), ElecGrowPhotoDetailActivity.this);
			}
		});

		elecGrowDetailListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Events are forwarded to the pull-to-refresh list first so its own scroll
				// handling still runs.
				elecGrowDetailListView.onScrollStateChanged(view, scrollState);
				if (isLoadMore) {
					boolean scrollEnd = false;
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// "rest"
						// Loads the next page only when scrolling stops with the last row visible
						// and not every row fits on screen; with 5 rows all visible, the visible
						// count equals the count and nothing loads. IDLE falls through to the
						// cases below, which only break.
						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& elecGrowDetailListView.getVisibleItemCount() != view.getCount()) {
							scrollEnd = true;
							if (pull2refresh_footer.getVisibility() != View.VISIBLE) {
								pull2refresh_footer.setVisibility(View.VISIBLE);
							}
						}
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
					}
					// Footer switches to its loading text and progress bar, then a PAGE_UP fetch
					// starts.
					if (scrollEnd) {
						pull2refresh_footer_textview.setText("努力加载中");
						pull2refresh_footer_progress.setVisibility(View.VISIBLE);
						updateElecGrowList(EventTypeEnum.PAGE_UP.getValue(), ElecGrowPhotoDetailActivity.this);
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				elecGrowDetailListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// When every row fits on screen there is nothing to scroll to, so the footer is
				// hidden.
				if (visibleItemCount == totalItemCount) {
					pull2refresh_footer.setVisibility(View.INVISIBLE);
				}
			}
		});
                    
		sendBtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden first; the tool panel only toggles when there is both a
				// network connection and an SD card, otherwise a toast explains which is missing.
				showSoftInput(false);
				if(!ContextUtils.hasNetwork(ElecGrowPhotoDetailActivity.this)){
					ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "请先连接Wifi或蜂窝网络");
				}else if(!ContextUtils.hasSdCard()){
					ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
				}else{
	                if (weixinTool.getVisibility() == View.GONE) {
	                	showWeixinTool();
	                } else {
	                	hidenWeixinTool();
	                }
				}
			}

		});

		// Tool grid positions: 0 camera, 1 album multi-select of up to 9, 2 video recorder with a
		// recorderTime extra of "10", 3 the background image grid with the text field and send
		// button.
		weixinToolGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource.getDZCZCToolImages()));
		weixinToolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				int n = postion;
				switch (n) {
				case 0: {
					weixinTool.setVisibility(View.GONE);
					// The Result is kept so onActivityResult and onSaveInstanceState can read the
					// photo Uri.
					result = ImageContextUtils.getImageFromCamera(ElecGrowPhotoDetailActivity.this, REQUEST_LOAD_IMAGE_CAMERA);
				}

					break;
				case 1: {
					weixinTool.setVisibility(View.GONE);
					// Albums
					AlbumUtils.gotoAlbumForMulti(ElecGrowPhotoDetailActivity.this, 9, ElecGrowPhotoDetailActivity.REQUEST_LOAD_IMAGE);
				}
					break;
				case 2: {
					Intent intent = new Intent();
					intent.setClass(ElecGrowPhotoDetailActivity.this, RecorderVideoActivity.class);
					intent.putExtra("recorderTime", "10");
					startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
				}
					break;
				case 3: {
					// Position 3 swaps the tool grid for the background grid; hidenWeixinTool
					// swaps them back.
					weixinToolGridView.setVisibility(View.GONE);
					weixinBgGridView.setVisibility(View.VISIBLE);
					weixinBgGridView.setAdapter(new WeixinImageAdapter(ElecGrowPhotoDetailActivity.this, ImagesResource.getBgImages()));
					weixinTool.setBackgroundColor(Color.WHITE);
					content.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.VISIBLE);
					content.requestFocus();
                  
				}
					break;
				default:
					break;
				}

			}
		});

		weixinBgGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource.getBgImages()));
		weixinBgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int n, long id) {
				// The position is left-padded with "0" to two digits, so position 3 becomes "03";
				// that key gives the drawable id and the tag text, and the span shows the image
				// over that text at the cursor.
				String imageKey = StringUtil.addStringLeft(String.valueOf(n), "0", 2);
                Integer resid = ImagesResource.getWeiXinToolImages2ResidMap().get(imageKey);
                String imgStr = StringUtil.getImgTag(imageKey);
                SpannableString spannableString = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(ElecGrowPhotoDetailActivity.this, imgStr, resid);
                content.getEditableText().insert(content.getSelectionStart(), spannableString);

			}
		});

		content.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the keyboard from the tracked flag, then collapses whichever panels are
				// open.
				if (isKeyboardShowing) {
					showSoftInput(false);
				} else {
					showSoftInput(true);
				}
				if (weixinBgGridView.getVisibility() != View.GONE) {
					hidenWeixinTool();
				}
				if (weixinToolGridView.getVisibility() != View.GONE) {
					hidenWeixinToolGridView();
				}

			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String conStr = content.getText().toString();
				// Empty text is ignored. The content is the text plus a suffix in 【】 holding
				// getTeacherJob, a colon and the user's name; for a user with no teacher role the
				// job part is empty, so the suffix starts with the colon.
				if (!StringUtils.isEmpty(conStr)) {
					ElecGrow elecGrow = new ElecGrow(UUIDUtils.createId(), accountIdExtra, new Date(), ElecGrowEnum.TEXT.getValue(), conStr
							+ "【" + getTeacherJob() + ":" + loginedUser.getName() + "】", getLoginedUser().getAccountId(), null);
					// The field is cleared before sending, so a failed upload does not leave the
					// text behind.
					content.setText("");
					sendElecGrowMessage(elecGrow);
				}
			}
		});
	}

	/**
	 * 从本地获取电子成长记录
	 */
	private void getLocalElecGrowList() {
		// Replaces the list instance with the model's; later adds and clears act on this instance.
		allElecGrowList = ElecGrowModel.instance(this).getElecGrowByAccountId(accountIdExtra);
		if (allElecGrowList.size() == 0) {
			updateElecGrowList(EventTypeEnum.PAGE_DOWN.getValue(), this);
		} else {
			sortListElecGrow(allElecGrowList);
		}
	}

	/**
	 * @param eventType
	 * @param context
	 *            更新电子成长记录
	 */
	private void updateElecGrowList(final int eventType, final Context context) {
		// Each callback branches on eventType, so one task setup serves both pull-down refresh and
		// end-of-list paging.
		GetElecGrowTask getElecGrowTask = new GetElecGrowTask(this, true, loginedUser, allElecGrowList, eventType);
		getElecGrowTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(net.quatenex.szxy.zjcu.android.entity.Result result) {
				elecGrowList = (List<ElecGrow>) result.getObject();
				// Pull-down replaces everything: it deletes this account's stored records, stores
				// the new batch, stamps the refresh time and re-enables paging.
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					allElecGrowList.clear();
					allElecGrowList.addAll(elecGrowList);
					ElecGrowModel.instance(context).deleterElecGrow(accountIdExtra);
					ElecGrowModel.instance(context).addBatchElecGrow(allElecGrowList);
					elecGrowDetailListView.onRefreshComplete("最新更新" + DateUtils.date2StringBySecond(new Date()));
					isLoadMore = true;
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					// An empty page means the end: the footer shows its end text and paging stops.
					// Otherwise only the new page is appended and stored.
					if (elecGrowList.size() == 0) {
						pull2refresh_footer_textview.setText("没有更多记录啦");
						isLoadMore = false;
					} else {
						allElecGrowList.addAll(elecGrowList);
						ElecGrowModel.instance(context).addBatchElecGrow(elecGrowList);

						pull2refresh_footer_textview.setText("下滑加载更多");
					}
					pull2refresh_footer_progress.setVisibility(View.GONE);
				}
				// Both paths regroup the full list and notify the adapter with the grouped list.
				sortListElecGrow(allElecGrowList);
				elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
			}
		});
		getElecGrowTask.setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {
			public void resultNullCallback() {
				// A null result gets the same network toast for both event types; only the refresh
				// header or the footer is reset, according to the type.
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
					elecGrowDetailListView.onRefreshComplete();
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
			}
		});
		getElecGrowTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(net.quatenex.szxy.zjcu.android.entity.Result result) {
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					// On a failed pull-down the adapter is set again if the list has none, then
					// the refresh ends; both types show the task's own message.
					if (elecGrowDetailListView.getAdapter() == null) {
						elecGrowDetailListView.setAdapter(elePhotoGridviewAdapter);
					}
					elecGrowDetailListView.onRefreshComplete();
				} else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
					pull2refresh_footer_progress.setVisibility(View.GONE);
					pull2refresh_footer_textview.setText("下滑加载更多");
				}
				ToastUtils.displayTextShort(context, result.getMessage());

			}
		});
		// The first Params carries the account id, the second is empty.
		getElecGrowTask.execute(new Params(accountIdExtra), new Params());
	}

	/**
	 * @param elecGrow
	 *            发送电子成长记录
	 */
	private void sendElecGrowMessage(final ElecGrow elecGrow) {
		// Scrolls to the top, where the new entry is inserted.
		elecGrowDetailListView.setSelection(0);
		showSoftInput(false);
		// Saved locally and shown before the upload task runs, so the entry appears even if the
		// server call fails. The fail callback only shows the error.
		ElecGrowModel.instance(ElecGrowPhotoDetailActivity.this).addElecGrow(elecGrow);
		// On the first post into an empty view, a copy of allElecGrowList becomes the only day group.
		if (elecGrowListByDay.size() == 0) {
			allElecGrowList.add(elecGrow);
			elecGrowListByDay.add(new ArrayList<ElecGrow>(allElecGrowList));
			elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
		} else {
			// The head entry of group 0 sets that group's day; a post on the same day string goes
			// to the front of that group, otherwise a new group is put first. With group 0 headed
			// by yesterday's entry, today's post starts a new group.
			ElecGrow eg = elecGrowListByDay.get(0).get(0);
			allElecGrowList.add(0, elecGrow);
			if (DateUtils.date2StringByDay(elecGrow.getCreationTime()).equals(DateUtils.date2StringByDay(eg.getCreationTime()))) {
				elecGrowListByDay.get(0).add(0, elecGrow);
				elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
			} else {
				List<ElecGrow> elecGrowTempList = new ArrayList<ElecGrow>();
				elecGrowTempList.add(elecGrow);
				elecGrowListByDay.add(0, elecGrowTempList);
				elePhotoGridviewAdapter.notifyDataSetChanged(elecGrowListByDay);
			}
		}
		// Only a fail callback is set, and it just shows a toast, so the entry already shown stays
		// in the list and the local store.
		Params param = new Params(elecGrow);
		AddElecGrowTask addElecGrowTask = new AddElecGrowTask(this, loginedUser);
		addElecGrowTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(net.quatenex.szxy.zjcu.android.entity.Result result) {
				ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, result.getMessage());
			}
		});
		addElecGrowTask.execute(param);
	}

	/**
	 * @param elecGrowList
	 *            按日期对电子成长记录分组
	 */
	public void sortListElecGrow(List<ElecGrow> elecGrowList) {
		// elecGrowListByDay is cleared first, so an empty input leaves no groups.
		List<String> creationTimeByday = new ArrayList<String>();
		elecGrowListByDay.clear();
		
		if(elecGrowList.isEmpty()){
			return;
		}else{
			List<String> timeList = new ArrayList<String>();
			// Computes the day string of each entry, keeping the input order.
			for (Iterator<ElecGrow> iterator = elecGrowList.iterator(); iterator.hasNext();) {
				ElecGrow elecGrow = iterator.next();
				Date creationTime = elecGrow.getCreationTime();
				String timeByDay = DateUtils.date2StringByDay(creationTime);
				timeList.add(timeByDay);
			}

			// Records a day each time the day string changes from the last recorded one, so input
			// ordered by day yields each day once: A, A, B gives [A, B].
			String timeTem = timeList.get(0);
			creationTimeByday.add(timeTem);
			for (int i = 0; i < timeList.size(); i++) {
				// With a single entry only its own day is recorded, and the loop body is skipped.
				if (timeList.size() != 1) {
					if (!timeTem.equals(timeList.get(i + 1))) {
						timeTem = timeList.get(i + 1);
						creationTimeByday.add(timeTem);
					}
					// Stops once i + 1 reaches the last index, so get(i + 1) never goes past the
					// end; for 3 entries the loop runs with i = 0 and i = 1.
					if (i + 1 == timeList.size() - 1) {
						break;
					}
				}
			}
			// For each day string the whole list is scanned and the matching entries are gathered
			// in input order, costing days times entries.
			for (int j = 0; j < creationTimeByday.size(); j++) {
				List<ElecGrow> elecGrowListByHour = new ArrayList<ElecGrow>();
				elecGrowListByHour.clear();
				for (Iterator<ElecGrow> iterator = elecGrowList.iterator(); iterator.hasNext();) {
					ElecGrow elecGrow = iterator.next();
					Date creationTime = elecGrow.getCreationTime();
					String timeByDay = DateUtils.date2StringByDay(creationTime);
					if (timeByDay.equals(creationTimeByday.get(j))) {
						elecGrowListByHour.add(elecGrow);
					}
				}
				elecGrowListByDay.add(elecGrowListByHour);
			}
		}
	}

	/**
	 * @param isShow
	 *            是否显示系统键盘
	 */
	public void showSoftInput(boolean isShow) {
		// The flag changes before the call, whatever the input method then does.
		isKeyboardShowing = isShow;
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the decor
			// view's application window token is used.
			imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Resets the panel so that the next open shows the tool grid, not the background grid.
	 */
	private void hidenWeixinTool() {
		weixinTool.setVisibility(View.GONE);
		weixinToolGridView.setVisibility(View.VISIBLE);
		weixinBgGridView.setVisibility(View.GONE);
	}

	private void hidenWeixinToolGridView() {
		weixinToolGridView.setVisibility(View.GONE);
	}

	private void showWeixinTool() {
		weixinTool.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOAD_IMAGE_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				// The Uri from the pending Result is preferred; otherwise the value restored in
				// onCreate is used.
				if (result != null) {
					cameraUri = result.getValue();
				}
				try {
					String id = UUIDUtils.createId();
					// The photo is resized with ImageUtils.changeOppositeSize to a 900 by 900
					// bound into a new .jpg under Constants.IMAGE_PATH. It is uploaded under a
					// separate fileId, so the content is that fileId plus ".jpg", while the local
					// path is passed as the last argument.
					final String fileName = Constants.IMAGE_PATH + id + ".jpg";
					// cameraUri comes from result, or from saved state if the screen was recreated.
					// Reaching this point without it would fail here, and the catch would only log the error.
					InputStream in = getContentResolver().openInputStream(cameraUri);
					LogUtils.debug("in.size():" + in.available());
					ImageUtils.changeOppositeSize(in, fileName, 900, 900);
					String fileId = UUIDUtils.createId();
					uploadFile(fileId, fileName, ElecGrowEnum.IAMGE.getValue());
					String elecGrowId = UUIDUtils.createId();
					String content = fileId + ".jpg";
					ElecGrow elecGrow = new ElecGrow(elecGrowId, accountIdExtra, new Date(), ElecGrowEnum.IAMGE.getValue(), content,
							loginedUser.getAccountId(), fileName);
					sendElecGrowMessage(elecGrow);
				} catch (Exception e) {
					LogUtils.error("", e);
				}
				
                // The camera's own file is deleted after processing, whether the try block
                // succeeded or not.
                if (cameraUri != null) {
                    new File(cameraUri.getPath()).delete();
                }
			}
		} else {
			if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOAD_IMAGE) {
				String imagePath = "";
				String content = "";
                // Each selected image gets its own fileId and upload; paths and content build
                // comma-terminated lists, so picks a.png and b.jpg give content
                // "id1.png,id2.jpg,".
                for (ImageItem imageItem : AlbumConfig.getSelListAndClear()) {
                	String fileId = UUIDUtils.createId();
            		imagePath += imageItem.imagePath + ",";
            		content += fileId + "." + StringUtils.substringAfterLast(imageItem.imagePath, ".") + ",";
                    uploadFile(fileId, imageItem.imagePath, ElecGrowEnum.IAMGE.getValue());
                }
                String elecGrowId = UUIDUtils.createId();
                
                ElecGrow elecGrow = new ElecGrow(elecGrowId, accountIdExtra, new Date(), ElecGrowEnum.IAMGE.getValue(), content,
                		loginedUser.getAccountId(),imagePath);
                elecGrow.setLocalImageUrl(imagePath);
                sendElecGrowMessage(elecGrow);
			}
			if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_VIDEO_CAPTURE) {
				// The recorder returns the file path and a video id; kind 1 is MINI_KIND, and the
				// thumbnail is saved only if one could be made.
				String filePath = data.getStringExtra("filePath");
				String videoId = data.getStringExtra("videoId");
				// 创建缩略图
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, 1);
				try {
					// The thumbnail path is computed even when no bitmap was saved. Both files
					// upload under the same videoId with the VIDEO type, which also serves as the
					// record id. Content is "videoId.<thumb ext>,videoId.<video ext>", and the
					// local URL lists the same two paths in the same order.
					String videoImagePath = FileUtils.getDrawableFileName(videoId);
					if (bitmap != null) {
						byte[] bitmapBytes = FileUtils.getBitmapBytes(bitmap);
						FileUtils.saveDrawable(videoId, bitmapBytes);
					}
                    
					uploadFile(videoId, filePath, ElecGrowEnum.VIDEO.getValue());
					uploadFile(videoId, videoImagePath, ElecGrowEnum.VIDEO.getValue());
					String localUrl = videoImagePath + "," + filePath;
					String content = videoId + "." + StringUtils.substringAfterLast(videoImagePath, ".") + "," + videoId + "."
							+ StringUtils.substringAfterLast(filePath, ".");

					ElecGrow elecGrow = new ElecGrow(videoId, accountIdExtra, new Date(), ElecGrowEnum.VIDEO.getValue(), content,
							loginedUser.getAccountId(),localUrl);
					sendElecGrowMessage(elecGrow);

				}
				catch (Exception e) {
					LogUtils.error("", e);
				}

			}
		}

	}

	/**
	 * @param fileId
	 * @param filePath
	 * @param type
	 *            文件上传
	 */
	private void uploadFile(String fileId, String filePath, int type) {
		String accountId = getLoginedUser().getAccountId();
		String url;
		// Image uploads go to upLoadImage.htm and every other type to uploadFile.htm, both under
		// the account's configured base URL.
		if (type == ElecGrowEnum.IAMGE.getValue()) {
			url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/upLoadImage.htm";
		} else {
			url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/uploadFile.htm";
		}
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", accountId);
		paramsMap.put("fileId", fileId);
		// The format is the text after the last dot: "x.mp4" gives "mp4", and a path without a dot
		// gives an empty string.
		paramsMap.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
		paramsMap.put("msgType", "" + type);
		HashMap<String, File> fileMap = new HashMap<String, File>();
		fileMap.put("fileItem", new File(filePath));
		// Success means the JSON field "success" equals the string "1"; an unparsable reply or a
		// missing key counts as failure. The upload is independent of the record post, so a failed
		// upload does not remove the entry.
		HttpUtils.uploadFile(url, paramsMap, accountId, fileMap, new RequestCallBack<String>() {
			public void onSuccess(String retStr) {
				LogUtils.debug(retStr);
				boolean isSuccess = false;
				try {
					JSONObject json = new JSONObject(retStr);
					isSuccess = "1".equals(json.getString("success"));
				} catch (Exception e) {
					LogUtils.error(e);
				}
				if (!isSuccess) {
					ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "上传失败，请检查网络是否稳定");
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtils.displayTextShort(ElecGrowPhotoDetailActivity.this, "上传失败");
			}
		});
	}

	public String getTeacherJob() {
		String teacherJob = "";
		// The class-charge role is checked first, so a user with both roles gets that label; a
		// user with neither gets an empty string.
		if (loginedUser.isClassChargeTeacher()) {
			teacherJob = "班主任";
		} else if (loginedUser.isCourseChargeTeacher()) {
			teacherJob = "老师";
		}
		return teacherJob;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("loginedUser", loginedUser);
		// Saves the Uri from a pending camera request when there is one, otherwise the stored
		// value, so onCreate can restore it after recreation.
		outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
	}

}
