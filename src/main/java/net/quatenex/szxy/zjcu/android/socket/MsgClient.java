/*
 * Keeps one shared socket connection to the message server and lets the app send messages over it,
 * with or without waiting for a reply. init connects, fills in the connection's extended
 * information and installs a disconnect listener that waits for network, backs off and reconnects;
 * close stops that and wakes waitClose. Senders wait on loginStateLock until the client reports
 * being logged in. Reply waiters block on the interned message id, which the inner handler
 * notifies after storing a reply in messageId2RespMsgMap or a progress value in
 * messageId2PercentMap. Incoming split parts are gathered per message id, checked and rebuilt
 * before being dispatched to the registered actions.
 */
package net.quatenex.szxy.zjcu.android.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.WpcfException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.localization.BasicResourse;
import net.quatenex.szxy.zjcu.android.model.SystemConfigModel;
import net.quatenex.szxy.zjcu.android.socket.msgdeal.ToClientMsgMessageDeal;
import net.quatenex.szxy.zjcu.android.socket.msgdeal.ToClientNewNumsMessageDeal;
import net.quatenex.szxy.zjcu.android.socket.msgdeal.ToClientNewShareMessageDeal;
import net.quatenex.szxy.zjcu.android.socket.msgdeal.ToRequestFriendMessageDeal;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SecurityUtils;
import net.quatenex.szxy.zjcu.android.util.StringUtil;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientNotifyMsgMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;
import net.quatenex.weixinserver.wx.action.ActionInvoker;
import net.quatenex.weixinserver.wx.action.ActionMapping;

import org.apache.commons.lang.StringUtils;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public class MsgClient {

	private static final MsgClient instance = new MsgClient();// 单例模式
	/** 发送时等待登录的最长时间 */
	private static final long SEND_LOGIN_WAIT_MILLIS = 10000;

	/**
	 * Created anew by each init that runs; every send path dereferences it, so they must not be
	 * called before the first init.
	 */
	private volatile WpcfClient client;
	private volatile Context context;
	/**
	 * Passed to each dispatched action as the "loginedUser" parameter; it can still be null when
	 * no user has been set.
	 */
	private volatile LoginedUser loginedUser;
	/**
	 * When true, init starts no cleanup thread for split parts.
	 */
	private volatile boolean isForNotification;

	/**是否主动关闭中*/
	private volatile boolean isClosed = true;
	/**
	 * A fresh id is made on each init and passed both to the client and to every ActionContext
	 * built for incoming messages.
	 */
	private volatile String loginId;

	/**
	 * Counts reconnect attempts since the last reconnect that succeeded; getWaitSeconds raises it
	 * and only a successful connect from the disconnect listener resets it to 0.
	 */
	private volatile int loginFailTimes = 0;

	/**
	 * Split parts still being gathered: message id to a map from sequence number to part. Each
	 * complete set is removed when rebuilt, and stale sets are removed by the cleanup thread.
	 */
	private final ConcurrentMap<String, ConcurrentMap<Integer, SplitedMessage>> splitedMessageMap = new ConcurrentHashMap<String, ConcurrentMap<Integer, SplitedMessage>>();
	/**
	 * Time each split message id last received a part; the cleanup thread uses it to drop sets
	 * that have gone quiet.
	 */
	private final ConcurrentMap<String, Date> splitedMessageHelpMap = new ConcurrentHashMap<String, Date>();

	/**
	 * Holds NullMessage.NULL while a sender waits on that id; messageResponsed stores a reply only
	 * when the key is present, so replies that nobody is waiting for are not kept.
	 */
	private final ConcurrentMap<String, AbstractMessage> messageId2RespMsgMap = new ConcurrentHashMap<String, AbstractMessage>();
	/**
	 * Receive progress from 0 to 100 per message id; values up to 99 come from gathering split
	 * parts, and 100 is written once a whole image reply has been saved.
	 */
	private final ConcurrentMap<String, Integer> messageId2PercentMap = new ConcurrentHashMap<String, Integer>();

	/**
	 * Monitor for threads waiting to be logged in; notified after each successful connect.
	 */
	private final Object loginStateLock = new Object();
	/**
	 * Monitor on which the disconnect listener sleeps while there is no network;
	 * notifyNetworkEnabled wakes it.
	 */
	private final Object networkLock = new Object();
	/**
	 * Monitor that waitClose sleeps on until close sets isClosed.
	 */
	private final Object closeLock = new Object();

	/**
	 * Started by the first init that is not for notification; close interrupts it and sets it back
	 * to null so a later init can start a new one.
	 */
	private Thread cleanSplitedMessageMapThread;

	private MsgClient() {
	}

	public static MsgClient getInstance() {
		return instance;
	}

	//注册要在该类加载的时候首选完成
	static {
		// Maps each incoming command to its handler, using the command of a new message instance
		// as the key. Running in the static block means the mapping is done before any instance
		// can connect and receive messages.
		ActionMapping.putAction(new ToClientMsgMessage().getCommand(), new ToClientMsgMessageDeal());
		ActionMapping.putAction(new ToRequestFriendMessage().getCommand(), new ToRequestFriendMessageDeal());

		ActionMapping.putAction(new ToClientNewNumsMessage().getCommand(), new ToClientNewNumsMessageDeal());

		ActionMapping.putAction(new ToClientNewShareMessage().getCommand(), new ToClientNewShareMessageDeal());

	}

	/**
	 * 通知网络状态变化，唤醒等待网络的线程
	 */
	public void notifyNetworkEnabled() {
		// Wakes every disconnect listener thread waiting for network so it can check
		// ContextUtils.hasNetwork again.
		synchronized (networkLock) {
			networkLock.notifyAll();
		}
	}

	/**
	 * 初始化服务端连接
	 * @param host
	 * @param port
	 * @param id 写入扩展信息的标识
	 * @param remark 连接使用的token
	 * @param isForNotification 是否用于通知场合
	 */
	public void init(String host, int port, String id, String remark, boolean isForNotification) {
		LogUtils.debug("init msgClient........................................" + host);
		// A second init while still open does nothing, so the client, id and listener are not
		// replaced.
		if (!isClosed) {
			return;
		}
		isClosed = false;
		this.loginId = UUIDUtils.createId();
		this.client = new WpcfClient("weixinserver", host, port, loginId, "", new WeixinClientHandler(), 3, 120);

		this.client.setToken(remark);

		this.isForNotification = isForNotification;
		// Extended information is one flag byte (1 when used for notification, else 0) followed by
		// the id's ISO-8859-1 bytes; a 20-character id gives 21 bytes. flip and the copy take only
		// the written bytes, not all 35.
		IoBuffer io = IoBuffer.allocate(35);
		io.put(isForNotification ? (byte) 1 : 0);
		io.put(StringUtil.getBytes(id, "iso8859-1"));
		io.flip();
		byte[] remarks = new byte[io.remaining()];
		io.get(remarks);
		client.setExtendedInformation(remarks);

		client.setDisconnectedListener(new DisconnectedListener() {

			@Override
			public void onDisconnected() {
				// close sets isClosed before disposing, so a disconnect caused by close stops here
				// and does not reconnect.
				if (isClosed) {
					return;// 已主动关闭，则不重连
				}
				// Every call raises loginFailTimes, so repeated drops wait longer; see
				// getWaitSeconds.
				final int waitSeconds = getWaitSeconds();
				LogUtils.debug("断开连接，如果存在网络则" + waitSeconds + "S后重新连接");

				long waitForMillis;
				// 如果无网络，现等待网络可用
				synchronized (networkLock) {
					// Loops rather than trusting a single wake-up, because notifyNetworkEnabled
					// wakes every waiter whether or not a network is now present.
					while (!ContextUtils.hasNetwork(context)) {
						try {
							networkLock.wait();
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
					}
					waitForMillis = waitSeconds * 1000;
				}

				try {
					Thread.sleep(waitForMillis);
				} catch (InterruptedException e1) {
					LogUtils.error(e1);
					Thread.currentThread().interrupt();
				}
				// An interrupt during the sleep ends this listener run without reconnecting.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				// Checked again after the sleep because close may have been called while waiting.
				if (isClosed) {
					return;
				}
				// The connect runs on a new thread so the listener call itself returns without
				// waiting for it.
				new Thread() {

					@Override
					public void run() {
						try {

							if (client.connect()) {
								// A successful reconnect resets the back-off so the next drop
								// again starts at 3 seconds.
								loginFailTimes = 0;
								// Wakes senders and the cleanup thread that were waiting for
								// login.
								synchronized (loginStateLock) {
									loginStateLock.notifyAll();
								}
								// After each connect the client announces it is ready and asks for
								// new counts.
								sendMessage(null, new ReadyMessage());
								sendMessage(null, new FromClientGetNewNumMessage());
							}

						} catch (WpcfException e) {
							LogUtils.error(e);
						}
					}
				}.start();

			}
		});
		try {

			// The first connect wakes waiters and sends the same two messages as a reconnect, but
			// leaves loginFailTimes unchanged. A failure here is only logged; no retry is
			// scheduled from this point.
			if (client.connect()) {
				synchronized (loginStateLock) {
					loginStateLock.notifyAll();
				}
				sendMessage(null, new ReadyMessage());
				sendMessage(null, new FromClientGetNewNumMessage());
			}

		} catch (WpcfException e1) {
			LogUtils.error(e1);
		}

		if (cleanSplitedMessageMapThread == null && !isForNotification) {//用于通知的服务不需要清理map
			cleanSplitedMessageMapThread = new Thread() {

				@Override
				public void run() {
					while (true) {
						synchronized (loginStateLock) {
							// The cleanup only runs while logged in; otherwise the thread sleeps
							// on loginStateLock until a connect notifies it.
							while (!client.isLogined()) {
								try {
									loginStateLock.wait();
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
									return;
								}
							}
						}

						try {
							// Sweeps every 300 seconds; an id whose last part is older than 6
							// minutes is dropped, so an id last touched 7 minutes before a sweep
							// loses its gathered parts and its progress entry. Progress entries
							// for ids not in splitedMessageHelpMap are not touched here.
							TimeUnit.SECONDS.sleep(300);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						try {

							for (Map.Entry<String, Date> entry : splitedMessageHelpMap
									.entrySet()) {// 6分钟无异动，则删除map

								if (DateUtils.addMinute(entry.getValue(), 6).before(new Date())) {

									splitedMessageMap.remove(entry.getKey());

									splitedMessageHelpMap.remove(entry.getKey());

									messageId2PercentMap.remove(entry.getKey());// 异常会让key移除不完整

								}
							}
						} catch (Exception e) {
							LogUtils.error(e);
						}

					}
				}
			};
			cleanSplitedMessageMapThread.start();
		}
	}

	/**
	 * Back-off by attempt count: attempts 1 to 5 wait 3 seconds, 6 to 10 wait 10, 11 to 20 wait
	 * 60, and every later attempt waits 180; the 12th attempt since the last success, for example,
	 * waits 60 seconds.
	 */
	private int getWaitSeconds() {

		loginFailTimes++;

		if (loginFailTimes <= 5) {
			return 3;
		} else if (loginFailTimes <= 10) {
			return 10;
		} else if (loginFailTimes <= 20) {
			return 60;
		}

		return 180;
	}

	/**
	 * Closes the current client but leaves isClosed false, so if the disconnect listener fires it
	 * goes on to reconnect with its usual back-off.
	 */
	public void reconnect() {
		LogUtils.debug("reconnect msgClient");
		// 手动关闭连接
		if (client != null) {
			client.close();
		}
	}

	public void close() {
		// Set first so the disconnect listener and every send method see the closed state before
		// the client is disposed.
		isClosed = true;
		LogUtils.debug("close msgClient");
		// 清除分割包map线程
		if (cleanSplitedMessageMapThread != null) {
			cleanSplitedMessageMapThread.interrupt();
			cleanSplitedMessageMapThread = null;
		}

		// closeLock is notified only when a client exists; waitClose returns at once when client
		// is null, so no waiter is left behind.
		if (client != null) {
			client.dispose();
			synchronized (closeLock) {
				closeLock.notifyAll();
			}
		}
	}

	public void waitClose() {
		if (client == null) {
			return;
		}
		// Blocks until close sets isClosed. An interrupt is swallowed and the loop keeps waiting.
		if (!isClosed) {
			synchronized (closeLock) {
				while (!isClosed) {
					try {
						closeLock.wait();
					} catch (InterruptedException e) {

					}
				}
			}
		}
	}

	public boolean isLogined() {
		if (client == null) {
			return false;
		}
		return client.isLogined();
	}

	/**
	 * Same as sendMessage2WaitResponse, except the message is first cut into parts by
	 * AbstractMessage.splitBigMessage and the parts are sent one by one through sendMessage; the
	 * first failed or interrupted part removes the placeholder and returns null. The timeout
	 * counts from the start of the call, so time spent waiting for login and for sending is part
	 * of it.
	 */
	public AbstractMessage sendBigMessage2WaitResponse(String messageId,
														AbstractMessage message, long timeoutMillis) throws TimeoutException {
		if (isClosed) {
			return null;
		}
		long beginTime = System.currentTimeMillis();
		synchronized (loginStateLock) {
			// Each wake-up re-checks login; a notify that arrives before login is complete just
			// waits again until the total time since beginTime reaches timeoutMillis.
			while (!client.isLogined()) {
				try {
					loginStateLock.wait(timeoutMillis);
					if (System.currentTimeMillis() - beginTime >= timeoutMillis) {
						throw new TimeoutException("timeout");
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new TimeoutException("timeout");
				}
			}
		}
		if (Validators.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		// Interning makes this String the same object that the handler interns from the reply, so
		// both sides synchronize and wait/notify on one shared monitor.
		messageId = messageId.intern();

		// The placeholder must be in the map before any part is sent, or a fast reply would be
		// dropped by messageResponsed.
		messageId2RespMsgMap.put(messageId, NullMessage.NULL);
		AbstractMessage[] splitedMessages = AbstractMessage.splitBigMessage(message);
		for (AbstractMessage splitedMessage : splitedMessages) {
			if (!sendMessage(messageId, splitedMessage)) {
				messageId2RespMsgMap.remove(messageId);
				return null;
			}
			if (Thread.currentThread().isInterrupted()) {// 中断情况
				messageId2RespMsgMap.remove(messageId);
				return null;
			}
		}
		synchronized (messageId) {
			// Loops because notifyAll on the id is also used for progress updates; only a value
			// other than NULL means the reply has arrived.
			while (messageId2RespMsgMap.get(messageId) == NullMessage.NULL) {
				try {
					messageId.wait(timeoutMillis);
					// With timeoutMillis 5000 and 2000 ms already spent, the wait may last up to
					// another 5000 ms but the check is against the 5000 ms total; a reply stored
					// just at the deadline is still returned instead of a timeout.
					if (System.currentTimeMillis() - beginTime >= timeoutMillis) {
						AbstractMessage abstractMessage = messageId2RespMsgMap.remove(messageId);
						if (abstractMessage == NullMessage.NULL) {
							throw new TimeoutException("timeout");
						} else {
							return abstractMessage;
						}
					}
				} catch (InterruptedException e) {
					messageId2RespMsgMap.remove(messageId);
					throw new TimeoutException("timeout");
				}
			}
		}
		return messageId2RespMsgMap.remove(messageId);
	}

	/**
	 * 发送数据后，等待响应。会发生阻塞。
	 * @param messageId
	 * @param message
	 * @param timeoutMillis
	 */
	public AbstractMessage sendMessage2WaitResponse(String messageId,
													AbstractMessage message, long timeoutMillis) throws TimeoutException {
		// Returns null when closed, throws TimeoutException if login or the reply takes longer
		// than timeoutMillis in total, and otherwise returns the reply stored for the message id.
		if (isClosed) {
			return null;
		}
		long beginTime = System.currentTimeMillis();

		synchronized (loginStateLock) {
			while (!client.isLogined()) {
				try {
					loginStateLock.wait(timeoutMillis);
					if (System.currentTimeMillis() - beginTime >= timeoutMillis) {
						throw new TimeoutException("timeout");
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new TimeoutException("timeout");
				}
			}
		}
		if (StringUtils.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		messageId = messageId.intern();
		// The placeholder is put before sending so a reply that arrives at once is kept; the
		// result of client.sendMessage is not checked, so a failed write only shows as a timeout.
		messageId2RespMsgMap.put(messageId, NullMessage.NULL);
		client.sendMessage(messageId, message.getCommand(), message.getBytes());
		synchronized (messageId) {
			while (messageId2RespMsgMap.get(messageId) == NullMessage.NULL) {
				try {
					messageId.wait(timeoutMillis);
					if (System.currentTimeMillis() - beginTime >= timeoutMillis) {
						AbstractMessage abstractMessage = messageId2RespMsgMap.remove(messageId);
						if (abstractMessage == NullMessage.NULL) {
							throw new TimeoutException("timeout");
						} else {
							return abstractMessage;
						}
					}
				} catch (InterruptedException e) {
					messageId2RespMsgMap.remove(messageId);
					throw new TimeoutException("timeout");
				}
			}
		}
		return messageId2RespMsgMap.remove(messageId);
	}

	/**
	 * 发送单包，等待发送完毕后返回
	 * @param messageId
	 * @param message
	 * @return boolean true-发送成功，false-发送失败
	 */
	public boolean sendMessage(String messageId, AbstractMessage message) {
		// Returns false at once when closed or without network; otherwise waits up to
		// SEND_LOGIN_WAIT_MILLIS for login, sends, and blocks until the write is complete.
		if (isClosed) {
			return false;// 在关闭的时候，返回false
		}

		if (!ContextUtils.hasNetwork(context)) {
			return false;
		}
		if (StringUtils.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		// 未登录（聊天服务器断开）时最多等待SEND_LOGIN_WAIT_MILLIS，仍未连上则发送失败，由界面重发
		synchronized (loginStateLock) {
			// The deadline is fixed before the loop, so several wake-ups together still wait no
			// more than 10 seconds.
			long end = System.currentTimeMillis() + SEND_LOGIN_WAIT_MILLIS;
			while (!client.isLogined()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				try {
					loginStateLock.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		WriteFuture wi = client.sendMessage(messageId, message.getCommand(), message.getBytes());
		try {
			// An interrupt stops the wait and keeps the flag set; the result then depends on
			// whether the write had already finished.
			wi.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// true only when the write has finished and actually been written.
		return wi.isDone() && wi.isWritten();
	}

	/**
	 * 发送获取图片消息，等待图片接收完毕后返回
	 * @param messageId
	 * @param message
	 * @param onProgressListener
	 * @return boolean true-发送成功，false-发送失败
	 */
	public boolean sendImageGetMessage(String messageId, ImageMessage message, OnProgressListener onProgressListener) {
		// Sends an image request and blocks until the handler has saved the image and set progress
		// to 100, reporting progress to the listener on the way.
		if (isClosed) {
			return false;// 在关闭的时候，返回false
		}
		if (!ContextUtils.hasNetwork(context)) {
			return false;
		}
		if (StringUtils.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		// Interned so that the handler's notifyAll on the same id reaches this waiter.
		messageId = messageId.intern();

		//等待登录
		synchronized (loginStateLock) {
			long end = System.currentTimeMillis() + SEND_LOGIN_WAIT_MILLIS;
			while (!client.isLogined()) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				try {
					loginStateLock.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}

		// Progress starts at 0 before sending so the handler's updates have an entry to replace.
		// The loop then waits until the handler writes 100, or fails after DEFAULT_TIME_OUT with
		// no word of the image (a lost or damaged reply, a closed connection).
		messageId2PercentMap.put(messageId, 0);
		client.sendMessage(messageId, message.getCommand(), message.getBytes());
		//等待返回图片消息
		synchronized (messageId) {
			// Read after taking the monitor, so progress written between sending and this point is
			// reported too.
			int percent = messageId2PercentMap.get(messageId);
			if (percent > 0) {
				onProgressListener.onProgressChanged(percent);
			}
			while (percent < 100) {
				try {
					long waitBegin = System.currentTimeMillis();
					// The timeout restarts on each wake-up, so any progress update extends the
					// wait; only a full DEFAULT_TIME_OUT without reaching 100 ends it with false.
					messageId.wait(MsgSendUtils.DEFAULT_TIME_OUT);
					if (System.currentTimeMillis() - waitBegin >= MsgSendUtils.DEFAULT_TIME_OUT
							&& messageId2PercentMap.get(messageId) < 100) {
						messageId2PercentMap.remove(messageId);
						return false;
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					messageId2PercentMap.remove(messageId);
					return false;
				}
				percent = messageId2PercentMap.get(messageId);
				if (percent > 0) {
					onProgressListener.onProgressChanged(percent);
				}
			}
			// The entry is removed once 100 is seen, and the listener gets the final value.
			messageId2PercentMap.remove(messageId);
			onProgressListener.onProgressChanged(percent);
		}
		return true;
	}

	/**
	 * 发送分包后的消息
	 * @param messageId
	 * @param splitedMessages 被分包后的消息
	 */
	public boolean sendSplitedMessages(String messageId, AbstractMessage... splitedMessages) {
		// Sends already split parts in order and stops at the first part that fails or when the
		// thread has been interrupted.
		if (isClosed) {
			return false;// 在关闭的时候，返回false
		}
		if (!ContextUtils.hasNetwork(context)) {
			return false;
		}
		LogUtils.debug("splitedMessageCount:" + splitedMessages.length);
		if (StringUtils.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		for (AbstractMessage splitedMessage : splitedMessages) {
			if (!sendMessage(messageId, splitedMessage)) {
				return false;
			}
			if (Thread.currentThread().isInterrupted()) {// 中断情况
				return false;
			}
		}
		return true;
	}

	/**
	 * 发送分包后的消息，并回调发送进度
	 * @param messageId
	 * @param onProgressListener 进度回调
	 * @param splitedMessages 被分包后的消息
	 */
	public boolean sendSplitedMessagesPercent(String messageId, OnProgressListener onProgressListener,
											  AbstractMessage... splitedMessages) {
		// Works like sendSplitedMessages but reports progress after each part that is sent.
		if (isClosed) {
			return false;// 在关闭的时候，返回false
		}
		if (!ContextUtils.hasNetwork(context)) {
			return false;
		}
		LogUtils.debug("splitedMessageCount:" + splitedMessages.length);
		if (StringUtils.isEmpty(messageId)) {
			messageId = UUIDUtils.createId();
		}
		int count = 0;
		for (AbstractMessage splitedMessage : splitedMessages) {
			boolean result = sendMessage(messageId, splitedMessage);
			if (result) {
				count++;

				// Progress is the share of parts sent; with 3 parts it goes 33, 66, then 100,
				// which is held at 99.
				int percent = (int) (count * 100d / splitedMessages.length);
				if (percent >= 100) {
					percent = 99;// 因为要等待返回后才在UI中显示100%
				}
				onProgressListener.onProgressChanged(percent);
			}
			if (!result) {
				return false;
			}
			if (Thread.currentThread().isInterrupted()) {// 中断情况
				return false;
			}
		}
		return true;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setLoginedUser(LoginedUser loginedUser) {
		this.loginedUser = loginedUser;
	}

	/**
	 * Receives messages and replies from the client, rebuilds split messages, saves image replies,
	 * wakes waiting senders and passes every complete message to the registered actions.
	 */
	private class WeixinClientHandler implements WpcfClientHandler {

		/**
		 * 过滤splitedMessage为最初的真实消息
		 * @param messageId
		 * @param splitedMessage
		 * @return null-还没有集齐分包数据，not-null-分包数据已经集齐，可以转换
		 */
		private AbstractMessage filterSplitedMessageToRealMessage(String messageId,
																   SplitedMessage splitedMessage) {
			messageId = messageId.intern();
			// A part is rejected when the part count is not positive, the sequence lies outside 0
			// to count minus one, or the original length is negative.
			if (splitedMessage.getSplitedNum() <= 0 || splitedMessage.getSequence() < 0
					|| splitedMessage.getSequence() >= splitedMessage.getSplitedNum()
					|| splitedMessage.getOriginalLength() < 0) {
				LogUtils.error("分包数据不合法");
				return null;
			}
			ConcurrentMap<Integer, SplitedMessage> concurrentMap = splitedMessageMap.get(messageId);
			if (concurrentMap == null) {
				concurrentMap = new ConcurrentHashMap<Integer, SplitedMessage>();

				// putIfAbsent settles a race between two threads creating the map; the loser uses
				// the winner's map so no parts are lost.
				ConcurrentMap<Integer, SplitedMessage> tmp = splitedMessageMap
						.putIfAbsent(messageId, concurrentMap);
				if (tmp != null) {
					concurrentMap = tmp;
				}
			}
			// Compares the new part with one part already stored, and rejects it if the part count
			// or original length differ.
			for (SplitedMessage existing : concurrentMap.values()) {
				if (existing.getSplitedNum() != splitedMessage.getSplitedNum()
						|| existing.getOriginalLength() != splitedMessage.getOriginalLength()) {
					LogUtils.error("分包数据不一致");
					return null;
				}
				break;
			}

			splitedMessageHelpMap.put(messageId, new Date());

			// Stored by sequence, so a repeated part replaces the earlier one and the size counts
			// distinct sequences only.
			concurrentMap.put(splitedMessage.getSequence(), splitedMessage);

			// With 4 parts expected and 3 distinct parts held, progress is 75; a full set would
			// give 100, which is held at 99 until the image is saved.
			int percent = (int) (concurrentMap.size() * 100d / splitedMessage.getSplitedNum());
			if (percent >= 100) {
				percent = 99;// 因为要等待返回后才在UI中显示100%
			}
			messageId2PercentMap.put(messageId, percent);
			synchronized (messageId) {
				messageId.notifyAll();
			}

			// Part 0 supplies the expected count, length, MD5 and original command, so nothing can
			// be rebuilt without it.
			if (concurrentMap.get(0) == null) {//确保能转换，首个包必须存在
				return null;
			}
			if (concurrentMap.get(0).getSplitedNum() == concurrentMap.size()) {//已经集齐了所有的包
				// The set is removed before the length and MD5 checks, so a set that fails them is
				// discarded rather than kept for later parts.
				splitedMessageMap.remove(messageId);
				splitedMessageHelpMap.remove(messageId);
				List<SplitedMessage> splitedMessageList = new ArrayList<SplitedMessage>(
						concurrentMap.values());
				// Parts arrive in any order; sorting by sequence puts their bodies back in the
				// original order.
				Collections.sort(splitedMessageList, new Comparator<SplitedMessage>() {

					@Override
					public int compare(SplitedMessage m1, SplitedMessage m2) {
						return m1.getSequence() - m2.getSequence();
					}

				});
				long totalLength = 0;
				for (SplitedMessage tmp : splitedMessageList) {
					totalLength += tmp.getBody().length;
				}
				// The summed body lengths must equal the original length; this is checked before
				// the buffer is allocated with that length.
				if (totalLength != concurrentMap.get(0).getOriginalLength()) {
					return null;
				}
				ByteBuffer byteBuffer = ByteBuffer.allocate(concurrentMap.get(0).getOriginalLength());
				for (SplitedMessage tmp : splitedMessageList) {
					byteBuffer.put(tmp.getBody());
				}
				byteBuffer.flip();
				byte[] bs = new byte[byteBuffer.remaining()];
				byteBuffer.get(bs);

				if (bs.length != concurrentMap.get(0).getOriginalLength()) {
					return null;
				}

				String md5 = SecurityUtils.encodeByMD5(bs);
				// The MD5 of the joined bytes must match the value carried by part 0, or the
				// message is dropped.
				if (!md5.equals(concurrentMap.get(0).getMd5())) {
					LogUtils.error("md5不一致");
					return null;
				}

				LogUtils.debug("bs.length:" + bs.length);
				return AbstractMessage.fromBytes(concurrentMap.get(0).getOriginalCommand(), bs);
			}

			return null;
		}

		@Override
		public void receivedMessage(IoSession session, String clientId, String messageId, int command,
									byte[] bytes) {
			// Messages whose command cannot be turned into a message object are logged and
			// ignored.
			AbstractMessage message = AbstractMessage.fromBytes(command, bytes);
			if (message == null) {
				LogUtils.error("消息未null错误，请在AbstractMessage中注册对应的消息，谢谢");
				return;
			}
			LogUtils.debug("好像收到啦！！！！！");
			messageId = messageId.intern();
			// 分包消息需要处理
			if (message instanceof SplitedMessage) {
				SplitedMessage splitedMessage = (SplitedMessage) message;

				LogUtils.debug("总共包：" + splitedMessage.getSplitedNum() + ",收到第几个包："
						+ splitedMessage.getSequence() + ",原始长度：" + splitedMessage.getOriginalLength() + ",校验值MD5：" + splitedMessage.getMd5());

				message = filterSplitedMessageToRealMessage(messageId, splitedMessage);
				if (message == null) {
					return;
				}

				// A rebuilt image reply is written to storage, and progress 100 then ends the wait
				// in sendImageGetMessage.
				if (message instanceof ImageRespMessage) {
					ImageRespMessage imageRespMessage = (ImageRespMessage) message;
					FileUtils.saveDrawable(imageRespMessage.getMsgId(),
							imageRespMessage.getImgBytes());

					messageId2PercentMap.put(messageId, 100);
					synchronized (messageId) {
						messageId.notifyAll();
					}
				}
			}

			// Notify messages also raise a system notification before being dispatched like all
			// others.
			if (message instanceof ToClientNotifyMsgMessage) {
				notifyToWindow(((ToClientNotifyMsgMessage) message).getContent());
			}
			// Every complete message is passed to the registered action for its command, with the
			// login id, message id, user and context.
			ActionContext actionContext = new ActionContext(loginId, messageId);
			actionContext.addParameter("loginedUser", loginedUser);
			actionContext.addParameter("context", context);
			ActionInvoker actionInvoker = new ActionInvoker(message, actionContext);
			actionInvoker.dealMessage();
		}

		@Override
		public void kickedOutByServer() {

		}

		@Override
		public void messageResponsed(String clientId, String messageId, int command, byte[] bytes) {
			// Replies are matched to waiting senders by message id; the same id is interned so the
			// monitor is the sender's.
			AbstractMessage message = AbstractMessage.fromBytes(command, bytes);
			if (message == null) {
				return;
			}

			messageId = messageId.intern();
			synchronized (messageId) {
				// The reply is stored only while a sender's placeholder is present, so late or
				// unrequested replies are not kept.
				if (messageId2RespMsgMap.containsKey(messageId)) {
					messageId2RespMsgMap.put(messageId, message);
					messageId.notifyAll();
				}
			}

			// An image reply is saved and marked 100 whether or not a sender was waiting on the
			// reply map.
			if (message instanceof ImageRespMessage) {
				ImageRespMessage imageRespMessage = (ImageRespMessage) message;
				FileUtils.saveDrawable(imageRespMessage.getMsgId(),
						imageRespMessage.getImgBytes());
				messageId2PercentMap.put(messageId, 100);
				synchronized (messageId) {
					messageId.notifyAll();
				}
			}
		}

		private void notifyToWindow(String content) {
			SystemConfigModel systemConfigModel = SystemConfigModel.instance(context);

			int icon = systemConfigModel.getApplicationIcon();

			CharSequence contentTitle = BasicResourse.getAppName();
			CharSequence contentText = content;
			CharSequence tickerText = StringUtil.filterImgTag(content);

			// Builds a notification with default lights, sound and vibration that is cleared when
			// tapped and opens FrameMainActivity.
			Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent(context, FrameMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// A fixed notification id means each new notice replaces the previous one instead of
			// adding another.
			notificationManager.notify(Constants.NOTIFICATION_WEIXIN_ID, notification);

		}

	}
}
