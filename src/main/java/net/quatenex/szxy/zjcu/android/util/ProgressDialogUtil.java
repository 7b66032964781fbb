/*
 * Shows a modal, non-cancelable progress dialog and dismisses it later through a Handler.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

/**
 * 进度框
 */
public abstract class ProgressDialogUtil {

	public static ProgressDialog createAndShow(Activity activity) {
		return createAndShow(activity, "请稍候…");
	}

	public static ProgressDialog createAndShow(Activity activity, String message) {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		// Because the dialog is not cancelable, the Back key does not close it, and the caller
		// must dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * 可在非UI线程调用，通过handler关闭
	 */
	public static void dismis(final ProgressDialog progressDialog, Handler handler) {
		if (progressDialog == null) {
			return;
		}
		// The dismiss runs on the handler's thread, so the handler should belong to the UI thread.
		// The isShowing check makes a repeat call do nothing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
