/*
 * Shows one inbox message list, whose type comes from an int extra (NOTICE's value when the extra
 * is absent), and lets the user page through, open and delete its messages. onCreate reads the
 * type, initWidgits sets the title and type-specific buttons, and then the first load runs. Each
 * load runs EtohMsgTask and merges the rows it returns into msgMapList on the main thread.
 * msgMapList is the one list that the adapter renders and that the delete paths and the task
 * share. Opening a message updates its read state and cached unread counts, and a detail screen
 * returning result 1 removes the message.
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
import net.quatenex.szxy.zjcu.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.zjcu.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.zjcu.android.asynctask.EtohMsgTask;
import net.quatenex.szxy.zjcu.android.entity.MessageDto;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.MessageType;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;
import net.quatenex.szxy.zjcu.android.view.MsgListView;
import net.quatenex.szxy.zjcu.android.view.MsgListView.OnRefreshListener;

/**
 * 收件箱消息列表
 */
public class EtohMsgActivity extends BaseActivity {

	/**
	 * Intent key for the message type; this activity reads it and forwards it to the sent-box and
	 * detail screens.
	 */
	public static final String ETOH_MSG_TYPE = "etoh.msg.type";

	@InjectView(R.id.returnBtn)
	private Button returnBtn;// 返回
	@InjectView(R.id.rightBtn)
	private Button rightBtn;// 发件箱或其他
	@InjectView(R.id.title)
	private TextView title;// 标题
	@InjectView(R.id.contentArea)
	private MsgListView contentArea;
	@InjectView(R.id.btnRefresh)
	private ImageView btnRefresh;
	/**
	 * initWidgits replaces this field with a Button built in code, which becomes the list footer.
	 */
	@InjectParamThis(Button.class)
	private Button moreBtn;// "更多"按钮
	@InjectView(R.id.bottomLayout)
	private RelativeLayout bottomLayout;
	@InjectView(R.id.btnEdit)
	private ImageView btnEdit;
	@InjectView(R.id.timeShow)
	public static TextView timeShow;
	/**
	 * Set once in onCreate; it picks the title and buttons, the footer-hiding rule, the task's
	 * type string and the cached summary entry to decrement.
	 */
	private int messageType;
	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	private MsgListAdapter msgListAdapter;

	/**
	 * Final, so the adapter, the task and the delete handlers always share this one instance; rows
	 * are kept newest first.
	 */
	private final List<HashMap<String, Object>> msgMapList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Created with the activity on the main thread, so posted work runs on the main looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * True until the first load result is handled; the footer is hidden only on that result, so
	 * later loads never hide it.
	 */
	private boolean isFirstUpdateFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.etoh_msg);

		// Must exist before initWidgits, which sets it on the list.
		msgListAdapter = new MsgListAdapter(this);
		messageType = getIntent().getIntExtra(ETOH_MSG_TYPE,
				MessageType.NOTICE.getValue());

		initWidgits();

		// Initial load: from the head, with no toast and possibly the empty placeholder.
		updateMsgList(true, true);
	}

	private void initWidgits() {
		// Types without a case keep the layout's default title and get no sent-box or compose
		// button; 2, 3 and 5 only set a title.
		switch (messageType) {
		case 2:
			title.setText("收件箱-班级通知");
			break;
		case 3:
			title.setText("收件箱-班级作业");
			break;
		case 5:
			title.setText("收件箱-家校成绩");
			break;
		case 11:
			title.setText("收件箱-同事留言");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_header);
			rightBtn.setText("发件箱");
			// Opens the sent list for the matching outgoing type, TEACHERMESSAGE here.
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this,
							EtohSentMsgActivity.class);
					intent.putExtra(ETOH_MSG_TYPE,
							MessageType.TEACHERMESSAGE.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
			btnEdit.setVisibility(View.VISIBLE);
			btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this,
							SendColleagueMessageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
			break;
		case 12:
			title.setText("收件箱-日常表现");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_header);
			rightBtn.setText("发件箱");
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this,
							EtohSentMsgActivity.class);
					intent.putExtra(ETOH_MSG_TYPE,
							MessageType.TOPARENTMESSAGE.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			
			// Only type 12 makes bottomLayout visible.
			bottomLayout.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.VISIBLE);
			btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this,
							SendDailyPerformanceActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
			break;
		case 13:
			title.setText("收件箱-联系教师");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_header);
			rightBtn.setText("发件箱");
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this,
							EtohSentMsgActivity.class);
					intent.putExtra(ETOH_MSG_TYPE,
							MessageType.TOTEACHERMESSAGE.getValue());
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			btnEdit.setVisibility(View.VISIBLE);
			// This compose button opens SendDailyPerformanceActivity, the same screen type 12
			// uses.
			btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(EtohMsgActivity.this,
							SendDailyPerformanceActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
			});
			break;
		}

		// Shared by every type; finishing with the reverse slide mirrors the slide used when
		// screens are opened.
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Jumps to the top and shows the refreshing header so a button refresh looks like
				// a pull; the callback ends it with onRefreshComplete.
				contentArea.setSelection(0);
				contentArea.displayRefreshingState();
				updateMsgList(true, false);
			}
		});
		// Built in code rather than inflated; its label switches to a loading text on click and
		// the callback restores it.
		moreBtn = new Button(this);
		moreBtn.setText("更多...");
		moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		moreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				moreBtn.setText("加载中...");

				// fromHead false asks for the page after the oldest row already in msgMapList.
				updateMsgList(false, false);
			}
		});

		moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));

		contentArea.addFooterView(moreBtn);

		// Rows draw their own separator image, hidden on the last row, so the list divider is
		// removed.
		contentArea.setDividerHeight(0);
		contentArea.setAdapter(msgListAdapter);
		contentArea.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull gesture reloads from the head, the same call the refresh button makes.
				updateMsgList(true, false);
			}
		});

	}

	/**
	 * fromHead true reloads from the newest messages (pull or refresh button); false fetches the
	 * next older page for the "more" footer. isOncreate marks the initial load, which shows no
	 * toast and is the only load that can reveal the empty placeholder. msgMapList is handed to
	 * the task for its first or last id; the rows it returns are added to it on the main thread,
	 * just before the notify, and the count checks read it after that.
	 */
	private void updateMsgList(final boolean fromHead, final boolean isOncreate) {
		// Built per call from the currently logged-in user.
		Params params = new Params(getLoginedUser());
		EtohMsgTask etohMsgTask = new EtohMsgTask(EtohMsgActivity.this, true,
				String.valueOf(messageType), fromHead, msgMapList);
		etohMsgTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Result result) {
				// The task's result object is the list of new row maps, which may be empty.
				final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result
						.getObject();

				// The placeholder can appear only on the initial empty load; any non-empty result
				// hides it, and later empty results leave it as it is.
				if (isOncreate && mapList.size() == 0) {
					noMsgLayout.setVisibility(View.VISIBLE);
				}
				if (mapList.size() > 0) {
					noMsgLayout.setVisibility(View.GONE);
				}
				// The list change and notifyDataSetChanged run together on the main thread, so the
				// adapter never sees a size it was not told about. Example: a head refresh that
				// returns 3 rows in front of 20 gives 23 rows, with the new ones at index 0 to 2.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (fromHead) {
							msgMapList.addAll(0, mapList);
						} else {
							msgMapList.addAll(mapList);
						}
						// On the first result only: for types 2, 3, 5 and 13, 7 rows hide the
						// footer and 10 keep it; for types 11 and 12 it is hidden only when there
						// are no rows.
						switch (messageType) {
						case 2:
						case 3:
						case 5:
						case 13:
							if (isFirstUpdateFlag
									&& msgMapList.size() < 10) {
								moreBtn.setVisibility(View.INVISIBLE);
							}
							break;
						case 11:
						case 12:
							if (isFirstUpdateFlag
									&& msgMapList.size() == 0) {
								moreBtn.setVisibility(View.INVISIBLE);
							}
							break;
						}

						isFirstUpdateFlag = false;

						msgListAdapter.notifyDataSetChanged();

						// Head loads close the refresh header and toast only for a manual refresh
						// that found nothing; "more" loads restore the footer label and toast when
						// no older rows came back.
						if (fromHead) {
							contentArea.onRefreshComplete();

							if (!isOncreate && mapList.isEmpty()) {
								ToastUtils.displayTextShort(
										EtohMsgActivity.this, "暂无新信息");
							}

						} else {
							moreBtn.setText("更多...");

							if (mapList.isEmpty()) {
								ToastUtils.displayTextShort(
										EtohMsgActivity.this, "没有更多信息了");
							}
						}
					}
				});
			}
		});
		etohMsgTask.execute(params);
	}

	/**
	 * Renders msgMapList directly. getItem returns the view last bound at a position, not the row
	 * map.
	 */
	private class MsgListAdapter extends BaseAdapter {
		/**
		 * Grows by one only when a position equal to its size is bound, as happens on the first
		 * in-order scroll; otherwise the entry at that position is replaced.
		 */
		private final List<View> viewList = new ArrayList<View>();
		private final Context context;
		private final AlphaAnimation showAnimation;
		private final AlphaAnimation hideAnimation;

		public MsgListAdapter(Context context) {
			this.context = context;
			showAnimation = new AlphaAnimation(0.0f, 1.0f);
			showAnimation.setDuration(300);
			showAnimation.setFillAfter(true);

			hideAnimation = new AlphaAnimation(1.0f, 0.0f);
			hideAnimation.setDuration(300);
		}

		@Override
		public int getCount() {
			// Counts message rows only; the footer button is not included.
			return msgMapList != null ? msgMapList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return viewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches the child lookups in a ViewHolder only when no recycled view is
			// given; a reused view gets its holder back from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.inbox_item, null);
				viewHolder.iconMail = (ImageView) convertView
						.findViewById(R.id.iconMail);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.msgContent);
				viewHolder.dlg = (RelativeLayout) convertView
						.findViewById(R.id.dlg);
				viewHolder.line = (ImageView) convertView
						.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (viewList.size() == position) {
				viewList.add(convertView);
			} else {
				viewList.set(position, convertView);
			}
			Map<String, Object> map = msgMapList.get(position);
			// Listeners are recreated on each bind and look up msgMapList by position at click
			// time, so they follow the list's current contents.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EtohMsgActivity.this,
							MsgDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					HashMap<String, Object> currentSelectedData = msgMapList
							.get(position);
					intent.putExtra("data", currentSelectedData);
					intent.putExtra("msgs.type", 1);
					intent.putExtra(ETOH_MSG_TYPE,
							messageType);

					// The first open of an unread row does several things. It marks the row read
					// on the server and locally, then refreshes the icon. It decrements the cached
					// total for this account, for example from 5 to 4. It also decrements the
					// unread count of the first cached summary entry with this message type.
					boolean hasReadFlag = (Boolean) currentSelectedData
							.get("read");
					if (!hasReadFlag) {
						SzxyHttpUtils.updateReadedFlag(
								(String) currentSelectedData.get("id"), true,
								getLoginedUser());
						currentSelectedData.put("read", true);
						msgListAdapter.notifyDataSetChanged();

						Object cacheLatestMsgCount = CacheUtils
								.getObjectFromCache("latest.msg.count"
										+ getLoginedUser().getAccountId());
						if (cacheLatestMsgCount != null) {
							int latestUnreadMsgCount = (Integer) cacheLatestMsgCount;
							latestUnreadMsgCount--;

							CacheUtils.setObjectToCache(
									"latest.msg.count"
											+ getLoginedUser().getAccountId(),
									latestUnreadMsgCount);
						}

						Object cacheLatestMsg = CacheUtils
								.getObjectFromCache("latestmsg"
										+ getLoginedUser().getAccountId());
						if (cacheLatestMsg != null) {
							@SuppressWarnings("unchecked")
							List<MessageDto> latestMsg = (List<MessageDto>) cacheLatestMsg;
							for (MessageDto msg : latestMsg) {
								if (msg.getMsgType() == messageType) {
									msg.setUnReadMsgCount(msg
											.getUnReadMsgCount() - 1);
									break;
								}
							}
						}
					}

					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					LogUtils.debug("删除：" + position);
					// Confirms first; "取消" passes no listener, so it only closes the dialog.
					AlertDialogUtils.displayAlert4Choice(EtohMsgActivity.this,
							"提示", "确定删除？", "确定",
							new DialogInterface.OnClickListener() {
								// Removes the row by position before asking the server to delete
								// it by id, then refreshes the list.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除服务端消息
									Map<String, Object> map = msgMapList
											.remove(position);
									SzxyHttpUtils.removeInboxMsg(
											(String) map.get("id"),
											getLoginedUser());

									msgListAdapter.notifyDataSetChanged();
								}
							}, "取消", null);
					return true;
				}
			});

			// Row text comes from the map keys senderNameDesc, time and realContent.
			viewHolder.name.setText((String) map.get("senderNameDesc"));
			viewHolder.time.setText((String) map.get("time"));
			viewHolder.content.setText((String) map.get("realContent"));

			// The read flag is unboxed, so each row map has to hold a Boolean under "read".
			boolean read = (Boolean) map.get("read");
			if (read) {
				viewHolder.iconMail
						.setBackgroundResource(R.drawable.icon_mail_read);
			} else {
				viewHolder.iconMail
						.setBackgroundResource(R.drawable.icon_mail_unread);
			}

			// Hides the separator under the last row: with 23 rows, only position 22 hides it.
			if (position == getCount() - 1) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A detail screen returning result 1 asks for deletion, and its "data" extra carries the
		// message map.
		if (requestCode == 1) {
			if (resultCode == 1) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (HashMap<String, Object>) data
						.getSerializableExtra("data");
				SzxyHttpUtils.removeInboxMsg((String) map.get("id"),
						getLoginedUser());
				removeData(map);
			}
		}
	}

	/**
	 * remove(Object) uses HashMap equality, so the copy returned by the detail screen removes the
	 * row whose entries are all equal; if no row matches, nothing is removed.
	 */
	private void removeData(Map<String, Object> map) {
		msgMapList.remove(map);
		msgListAdapter.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		RelativeLayout dlg;
		ImageView iconMail;
		TextView name;
		TextView time;
		TextView content;
		ImageView line;
	}
}
