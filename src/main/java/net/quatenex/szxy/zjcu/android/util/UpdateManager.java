/*
 * Downloads an APK on a background thread. On success, it runs the optional callback on the UI
 * thread and then opens the system installer for the file. On failure, it deletes the partial file
 * and shows a toast.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.interfaces.Callback;

/**
 * 下载一个apk到Constants.UPDATE_APK_PATH并打开安装
 */
public class UpdateManager {
	private final Context context;
	private final String apkUrl;
	/** 下载完成后回调，可为null */
	private final Callback afterDownload;
	/**
	 * new Handler() binds to the constructing thread's looper. The manager must therefore be
	 * created on the UI thread for the toasts and the install step to run there.
	 */
	private final Handler handler = new Handler();

	public UpdateManager(Context context, String apkUrl, Callback afterDownload) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.afterDownload = afterDownload;
	}

	public void downloadAndInstallApk() {
		Toast.makeText(context, "正在下载，请稍候...", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				File dir = new File(Constants.UPDATE_APK_PATH);
				dir.mkdirs();
				String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
				// The file name is the part of the URL after the last slash, so .../app.apk gives
				// app.apk. A URL ending in a slash falls back to Constants.APK_NAME.
				final File apk = new File(dir, name.length() == 0 ? Constants.APK_NAME : name);
				try {
					com.selmelia.andframe.bigapple.utils.HttpUtils.downloadURLToFile(apkUrl, apk);
				} catch (Exception e) {
					LogUtils.error(e);
					apk.delete();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (afterDownload != null) {
							afterDownload.callback();
						}
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// NEW_TASK lets the install screen start from a context that is not an
						// Activity.
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
					}
				});
			}
		}.start();
	}
}
