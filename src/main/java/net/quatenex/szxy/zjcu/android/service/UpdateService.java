/*
 * Downloads an update package on a background thread when started with a URL extra, then launches
 * the system installer on success. Progress and failure share one notification slot. Each start
 * runs its own thread and calls stopSelf with its own startId. That call takes effect only when
 * the id is the latest start, so an earlier download that finishes does not stop the service while
 * a later one runs.
 */
package net.quatenex.szxy.zjcu.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.selmelia.andframe.bigapple.utils.HttpUtils;

import java.io.File;

import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.localization.BasicResourse;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

/**
 * 后台下载新版本（Key_Down_Url）到Constants.UPDATE_APK_PATH，完成后打开安装
 */
public class UpdateService extends Service {
	public static final String KEY_DOWN_URL = "Key_Down_Url";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The intent may be null, so this is guarded; without a URL the service stops at once.
		final String downUrl = intent == null ? null : intent.getStringExtra(KEY_DOWN_URL);
		if (downUrl == null) {
			stopSelf(startId);
			// Not sticky: if the process is killed, the service is not restarted to resume the
			// download.
			return START_NOT_STICKY;
		}
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notify(notificationManager, "正在下载新版本...");
		new Thread() {
			@Override
			public void run() {
				File dir = new File(Constants.UPDATE_APK_PATH);
				dir.mkdirs();
				File apk = new File(dir, Constants.APK_NAME);
				try {
					HttpUtils.downloadURLToFile(downUrl, apk);
					// The progress notification is cleared before the installer opens; on failure
					// it is replaced under the same id by the failure text.
					notificationManager.cancel(Constants.NOTIFICATION_ICON_ID);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Required because a Service is not an Activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					LogUtils.error(e);
					// Removes any partial file so the next attempt starts from nothing.
					apk.delete();
					UpdateService.this.notify(notificationManager, "新版本下载失败");
				} finally {
					// Runs after success and failure alike, so each command always ends its own
					// start.
					stopSelf(startId);
				}
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void notify(NotificationManager notificationManager, String text) {
		Notification notification = new Notification.Builder(this).setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(BasicResourse.getAppName()).setContentText(text).setWhen(System.currentTimeMillis()).build();
		notificationManager.notify(Constants.NOTIFICATION_ICON_ID, notification);
	}
}
