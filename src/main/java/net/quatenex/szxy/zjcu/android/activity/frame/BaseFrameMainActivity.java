/*
 * Base for the main screen. It holds the conversation list, the unread counters and the background
 * flag, and leaves screen updates to subclasses through the abstract refresh methods. onCreate
 * builds the broadcast receivers, registering all but the new-message one, and starts the chat
 * connection on a worker thread. onResume polls the home-school message count over HTTP. The
 * receivers and worker threads here hand their UI work to the shared handler, so the abstract
 * methods are called on the main thread from these paths. delMsg removes a conversation, its
 * stored messages and their media files off the main thread.
 */
package net.quatenex.szxy.zjcu.android.activity.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.BaseActivity;
import net.quatenex.szxy.zjcu.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.model.weixin.MsgDetailModel;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.view.NetworkBroadcastReceiver;
import net.quatenex.weixinserver.entity.MsgType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 主框架基类：消息列表数据、广播接收、聊天服务连接
 */
public abstract class BaseFrameMainActivity extends BaseActivity {
	protected Handler handler = new Handler();
	protected List<MsgList> msgLists = new ArrayList<MsgList>();
	protected ContentAreaAdapter contentAreaAdapter;
	protected MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
	protected int newMsgCount = 0;//家校新消息数
	protected int unreadInboxNum = 0;//聊天未读数
	/**
	 * Set to true by the screen-off/Home receiver; nothing in this class sets it back to false.
	 */
	protected boolean runInBackground = false;

	protected BroadcastReceiver newMessageReceiver;
	protected BroadcastReceiver helper;
	protected BroadcastReceiver networkReceiver;
	protected BroadcastReceiver newNumReceiver;
	protected BroadcastReceiver newShareReceiver;

	/** 聊天连接当前所用的账号 */
	private static String connectedAccountId;

	public abstract void showRedPoint();

	public abstract void refreshClassShareList(int value);

	public abstract void getLatestMsgList();

	public abstract void refreshUnreadNum(boolean flag);

	public abstract void refreshWeiXinMsgList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 新聊天消息：刷新会话列表（FrameMainActivity在onResume中注册）
		newMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshWeiXinMsgList();
						refreshUnreadNum(false);
					}
				});
			}
		};

		// 锁屏或按Home键：程序转入后台
		helper = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				runInBackground = true;
			}
		};
		// SCREEN_OFF reaches only receivers registered in code, and CLOSE_SYSTEM_DIALOGS is also
		// sent when Home is pressed.
		IntentFilter backgroundFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		backgroundFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(helper, backgroundFilter);

		networkReceiver = new NetworkBroadcastReceiver();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		newNumReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing count arrives as 0 and is still passed on.
				final int count = intent.getIntExtra(Constants.NEW_NUM_COUNT, 0);
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshClassShareList(count);
					}
				});
			}
		};
		registerReceiver(newNumReceiver, new IntentFilter(Constants.NEW_NUM_BROADCAST));

		newShareReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a flag value of 1 shows the red point; an absent flag or any other value is
				// ignored.
				if (intent.getIntExtra(Constants.IS_NEED_POINT, 0) == 1) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showRedPoint();
						}
					});
				}
			}
		};
		registerReceiver(newShareReceiver, new IntentFilter(Constants.NEW_SHARE_BROADCAST));

		// Runs on every creation; the static connectedAccountId decides whether an existing
		// connection is closed first.
		startMsgClient(getLoginedUser());
	}

	/**
	 * 界面建好后：标题栏头像显示用户头像
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after the subclass's onCreate has set the content view, so leftIcon
		// can be found. The same default bitmap fills both fallback arguments.
		Bitmap defaultIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_photo01);
		AnBitmapUtilsFace.display((ImageView) findViewById(R.id.leftIcon), getLoginedUser().getHeadIcon(), defaultIcon, defaultIcon, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadNewMsgCount();
	}

	/**
	 * 连接用户网站配置所指的聊天服务器（host:port）
	 */
	private void startMsgClient(final LoginedUser user) {
		if (user == null || user.getWebsiteConfig() == null) {
			return;
		}
		String serverUrl = user.getWebsiteConfig().getWeixinServerUrl();
		// A value with no colon can't carry a port, so no connection is attempted.
		if (StringUtils.isBlank(serverUrl) || serverUrl.indexOf(':') < 0) {
			LogUtils.debug("no weixin server configured: " + serverUrl);
			return;
		}
		// Splits at the last colon after trimming. "host:9000" gives host "host" and port 9000,
		// while "host:x" fails the parse and the client is not started.
		final String host = StringUtils.substringBeforeLast(serverUrl.trim(), ":");
		final int port;
		try {
			port = Integer.parseInt(StringUtils.substringAfterLast(serverUrl.trim(), ":"));
		} catch (NumberFormatException e) {
			LogUtils.debug("invalid weixin server port: " + serverUrl);
			return;
		}
		final MsgClient msgClient = MsgClient.getInstance();
		// The application context outlives this activity, which the singleton client may keep
		// longer.
		msgClient.setContext(getApplicationContext());
		msgClient.setLoginedUser(user);
		new Thread() {
			@Override
			public void run() {
				// 切换账号后，旧账号的连接先关闭
				if (connectedAccountId != null && !connectedAccountId.equals(user.getAccountId())) {
					msgClient.close();
				}
				connectedAccountId = user.getAccountId();
				msgClient.init(host, port, user.getAccountId(), user.getSessionId(), false);
			}
		}.start();
	}

	/**
	 * 检测用户家校新消息数
	 */
	private void loadNewMsgCount() {
		// The user is read on the calling thread; the request itself runs in the new thread.
		final LoginedUser user = getLoginedUser();
		new Thread() {
			@Override
			public void run() {
				try {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("accountId", user.getAccountId());
					String response = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/msgpush/getJxwoMsgCount.htm",
							paramsMap, user.getAccountId());
					if (StringUtils.isEmpty(response)) {
						return;
					}
					JSONObject json = new JSONObject(response);
					// Only success "1" updates newMsgCount. An empty response, any other reply, or
					// any exception such as bad JSON or a missing config leaves the count
					// unchanged.
					if ("1".equals(json.getString("success"))) {
						newMsgCount = json.getInt("count");
						handler.post(new Runnable() {
							@Override
							public void run() {
								refreshUnreadNum(true);
							}
						});
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}
			}
		}.start();
	}

	/**
	 * 删除一个会话：会话行、聊天记录及其图片语音文件
	 */
	public void delMsg(final MsgList msgList) {
		new Thread() {
			@Override
			public void run() {
				try {
					String accountId = msgList.getAccountId();
					// Details are read before the records are removed, because the file paths come
					// from them.
					List<MsgDetail> details = new MsgDetailDaoAdapter().getMsgDetails(accountId, msgList.getToType(), msgList.getToId());
					MsgDetailModel.instance(BaseFrameMainActivity.this).removeMsgsByToIdAndAccountId(accountId, msgList.getToType(),
							msgList.getToId());
					msgListDaoAdapter.removeMsgListIfExists(msgList.getToId(), msgList.getToType(), accountId);
					for (MsgDetail msgDetail : details) {
						// Image files are deleted by their content path and voice files by the
						// content object taken as a String; other message types have no file.
						if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
							FileUtils.deleteDrawable(msgDetail.getContent());
						} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
							FileUtils.deleteVoice((String) msgDetail.getContentObj());
						}
					}
				} catch (Exception e) {
					LogUtils.error(e);
				} finally {
					// Placed in finally, so the list and counts refresh even after a failure.
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshWeiXinMsgList();
							refreshUnreadNum(false);
						}
					});
				}
			}
		}.start();
	}
}
