/*
 * Shows the sender's outbox for one message type taken from the launching intent, as a
 * pull-to-refresh list with a "more" footer button. Each load runs EtohSentMsgTask with the shared
 * msgMapList, and its callback posts the returned maps to the front of that list (refresh) or to
 * its end (more) before notifying MsgListAdapter. MsgListAdapter reads msgMapList by position.
 * Tapping a row opens MsgDetailActivity for a result. Deleting, either from a long press or from a
 * detail result, removes the map locally and sends its "id" to SzxyHttpUtils.removeSentboxMsg.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.asynctask.EtohSentMsgTask;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.MessageType;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MsgListView;
import net.quatenex.szxy.zjcu.android.view.MsgListView.OnRefreshListener;

public class EtohSentMsgActivity extends BaseActivity {

	/**
	 * Intent extra key holding the message type value; also put on the intent that opens
	 * EtohMsgActivity from the type 13 screen.
	 */
	public static final String ETOH_MSG_TYPE = "etoh.msg.type";
	
	@InjectView(R.id.contentArea)
	private MsgListView contentArea;
	
	/**
	 * Replaced in initWidgits by a button built in code, and that new button is the list footer
	 * the load callback updates.
	 */
	@InjectParamThis(Button.class)
	private Button moreBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.btnRefresh)
	private ImageView btnRefresh;

	@InjectView(R.id.btnEdit)
	private ImageView btnEdit;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	/**
	 * Single source of rows: the adapter indexes it by position, deletes remove from it, and the
	 * load task receives the same instance.
	 */
	private List<HashMap<String, Object>> msgMapList = new ArrayList<HashMap<String, Object>>();

	private MsgListAdapter msgListAdapter;

	/**
	 * Created with the activity, so it is bound to the main looper and the load callback's list
	 * changes run there.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Chooses title, compose target and the "more" rule; only 2, 3, 5, 11, 12 and 13 are handled,
	 * and any other value leaves the title unset.
	 */
	private int messageType;
	
	/**
	 * True only until the first load result is applied, so the "more" button can be hidden by that
	 * first result alone.
	 */
	private boolean isFirstUpdateFlag = true;
	@InjectView(R.id.timeShow)
	public static TextView timeShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.etoh_msg);
		// Hidden by default; initWidgits reveals the bar only for teachers on types 2, 3 and 5.
		bottomLayout.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		this.msgListAdapter = new MsgListAdapter(this);
		// Falls back to the NOTICE value when the intent carries no type.
		messageType = getIntent().getIntExtra(ETOH_MSG_TYPE, MessageType.NOTICE.getValue());

		// Must run before the first load, because the load callback uses moreBtn, which is created
		// here, and the adapter must be attached first.
		initWidgits();

		// Initial load: fromHead true adds at the head and finishes the refresh header; isOncreate
		// true shows the empty layout instead of a toast.
		updateMsgList(true, true);

	}

	private void initWidgits() {

		// For types 2, 3 and 5, teachers get a compose icon that opens the matching send screen;
		// other users see no bottom bar.
		switch (messageType) {
		case 2:
			title.setText("发件箱-班级通知");
			if (getLoginedUser().isTeacher()) {
				bottomLayout.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this,
								SendClassNoticeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}
				});
			}
			break;
		case 3:
			title.setText("发件箱-班级作业");
			if (getLoginedUser().isTeacher()) {
				bottomLayout.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this,
								SendHomeworkActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}
				});
			}
			break;
		case 5:
			title.setText("发件箱-家校成绩");
			if (getLoginedUser().isTeacher()) {
				bottomLayout.setVisibility(View.VISIBLE);
				btnEdit.setVisibility(View.VISIBLE);
				btnEdit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(EtohSentMsgActivity.this,
								SendScoreActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}
				});
			}
			break;
		case 11:
			title.setText("发件箱-同事留言");
			break;
		case 12:
			title.setText("发件箱-日常表现");
			bottomLayout.setVisibility(View.GONE);
			break;
		case 13:
			title.setText("发件箱-联系教师");
			// Set to GONE, so the inbox handler wired below stays attached to a button that is not
			// shown.
			rightBtn.setVisibility(View.GONE);
			rightBtn.setBackgroundResource(R.drawable.btn_header); 
			rightBtn.setText("收件箱"); 
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohSentMsgActivity.this, EtohMsgActivity.class);
					intent.putExtra(ETOH_MSG_TYPE, MessageType.TOTEACHERMESSAGE.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			
			break;
		}

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left,
						R.anim.push_out_right);
			}
		});

		// Added as a footer before setAdapter, the order older ListView versions require for
		// footers.
		moreBtn = new Button(EtohSentMsgActivity.this);
		moreBtn.setText("更多...");
		moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		moreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset to "更多..." by the callback once the older page has been applied.
				moreBtn.setText("加载中...");
				updateMsgList(false, false);
			}
		});
		moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
		contentArea.addFooterView(moreBtn);
		contentArea.setDividerHeight(0);
		
		contentArea.setAdapter(msgListAdapter);
		contentArea.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull refresh loads at the head with isOncreate false, so an empty result gives
				// a toast rather than the empty layout.
				updateMsgList(true, false);
				
			}
		});
	}

	private void updateMsgList(boolean fromHead, boolean isOncreate) {
		Params params = new Params(getLoginedUser());
		// The task is handed msgMapList for its first or last id; fromHead selects whether it loads
		// newer or further items, which are added to the list on the main thread before the notify.
		EtohSentMsgTask sentMsgTask = new EtohSentMsgTask(EtohSentMsgActivity.this,
				true, String.valueOf(messageType), fromHead,
				this.msgMapList);
		// Final copy so the anonymous callback can read the flag.
		final boolean isOnce = isOncreate;
		sentMsgTask
				.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

					@SuppressWarnings("unchecked")
					public void successCallback(Result result) {
						final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result
								.getObject();

						// The empty layout appears only after the initial load finds nothing, and
						// any non-empty result hides it again.
						if (isOnce && mapList.size() == 0) {
							noMsgLayout.setVisibility(View.VISIBLE);
						}
						if (mapList.size() > 0)
							noMsgLayout.setVisibility(View.GONE);

						handler.post(new Runnable() {

							@Override
							public void run() {
								if (fromHead) {
									msgMapList.addAll(0, mapList);
								} else {
									msgMapList.addAll(mapList);
								}
								// The check uses the list size, which on the first result equals
								// that result's size. Type 3 with 7 items: 7 < 10 hides "more".
								// Type 11 with 7 items keeps it, since only an empty first result
								// hides it there.
								switch (messageType) {
								case 2:
								case 3:
								case 5:
									// fewer than a full page on first load: nothing more to fetch
									if (isFirstUpdateFlag == true
											&& msgMapList.size() < 10) {
										moreBtn.setVisibility(View.INVISIBLE);
									}
									break;
								case 11:
								case 12:
								case 13:
									if (isFirstUpdateFlag == true
											&& msgMapList.size() <= 0) {
										moreBtn.setVisibility(View.INVISIBLE);
									}
									break;
								}
								// Later loads never reach the hide checks, and a hidden button is
								// not made visible again.
								isFirstUpdateFlag = false;
								msgListAdapter.notifyDataSetChanged();
								if (fromHead) {
                                    contentArea.onRefreshComplete();
                                    if (!isOnce && mapList.isEmpty()) {
                                        ToastUtils.displayTextShort(
                                                EtohSentMsgActivity.this, "暂无新信息");
                                    }
                                } else {
                                    moreBtn.setText("更多...");
                                    if (mapList.isEmpty()) {
                                        ToastUtils.displayTextShort(
                                                EtohSentMsgActivity.this, "没有更多信息了");
                                    }
                                }
							}
						});
					}
				});
		sentMsgTask.execute(params);
	}

	private class MsgListAdapter extends BaseAdapter {

		private final List<View> viewList = new ArrayList<View>();

		private final Context context;

		/**
		 * Fade-in from 0 to 1 alpha over 300 ms, kept at its end state; the hide animation fades 1
		 * to 0 over 300 ms.
		 */
		private final AlphaAnimation showAnimation;

		private final AlphaAnimation hideAnimation;

		public MsgListAdapter(Context context) {
			super();
			this.context = context;

			this.showAnimation = new AlphaAnimation(0, 1);
			showAnimation.setDuration(300);
			showAnimation.setFillAfter(true);

			this.hideAnimation = new AlphaAnimation(1, 0);
			hideAnimation.setDuration(300);
		}

		@Override
		public int getCount() {
			if (msgMapList != null) {
				return msgMapList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the row view recorded by getView, not the data map.
			return viewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Holder pattern: an inflated row keeps its child views in its tag, so a recycled
			// convertView skips the lookups.
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.inbox_item, null);

				viewHolder.iconMail = (ImageView) convertView
						.findViewById(R.id.iconMail);

				viewHolder.name = (TextView) convertView.findViewById(R.id.name);

				viewHolder.time = (TextView) convertView.findViewById(R.id.time);

				viewHolder.content = (TextView) convertView
						.findViewById(R.id.msgContent);

				viewHolder.dlg = (RelativeLayout) convertView
						.findViewById(R.id.dlg);

				viewHolder.line = (ImageView) convertView.findViewById(R.id.line);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Grows the view record only when position equals its size; otherwise replaces the
			// view stored at that position.
			if (viewList.size() == position) {
				viewList.add(convertView);
			} else {
				viewList.set(position, convertView);
			}

			Map<String, Object> paramMap = msgMapList.get(position);

			// Listeners are re-attached on each bind, so a recycled row acts on its current
			// position.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Intent intent = new Intent();
					intent.setClass(EtohSentMsgActivity.this,
							MsgDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra("data",
							msgMapList.get(position));
					intent.putExtra("msgs.type", 0);
					// Request code 1 is the one onActivityResult checks to delete the returned
					// message.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					LogUtils.debug("删除：" + position);
					AlertDialogUtils.displayAlert4Choice(
							EtohSentMsgActivity.this, "提示", "确定删除？", "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// remove returns the removed map, and its "id" is what goes to
									// the server call, so local and remote deletes target the same
									// row.
									SzxyHttpUtils.removeSentboxMsg((String) msgMapList.remove(position).get("id"), getLoginedUser());
									msgListAdapter.notifyDataSetChanged();
								}
							}, "取消", null);

					// Returns true, so the long press is consumed and the row click does not
					// also fire.
					return true;
				}
			});

			// The mail icon is hidden for every sent row; the text comes from the map keys
			// receiverNameDesc, time and realContent.
			viewHolder.iconMail.setVisibility(View.GONE);
			viewHolder.name.setText((String) paramMap.get("receiverNameDesc"));
			viewHolder.time.setText((String) paramMap.get("time"));
			viewHolder.content.setText((String) paramMap.get("realContent"));

			// The last row hides its divider line, and every other row shows it again in case the
			// row view was recycled.
			if (position == getCount() - 1) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Caches the child views of one inflated inbox_item row.
	 */
	private static class ViewHolder {
		ImageView iconMail;
		TextView name;
		TextView time;
		TextView content;
		RelativeLayout dlg;
		ImageView line;

	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from the detail screen, for request 1, means the user asked to delete
		// that message.
		if (requestCode == 1 && resultCode == 1) {
			
			HashMap<String, Object> map = (HashMap<String, Object>) data.getSerializableExtra("data");
			SzxyHttpUtils.removeSentboxMsg((String) map.get("id"), getLoginedUser());
			removeData(map);
		}
	}
	private void removeData(Map<String, Object> map) {
		// List.remove(Object) drops the first element equal to map; HashMap equality compares
		// entries, so the copy rebuilt from the extra matches a row with the same contents.
		msgMapList.remove(map);
		msgListAdapter.notifyDataSetChanged();
	}
}
