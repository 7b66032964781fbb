/*
 * Shows short and long toasts by handing off to the framework's ToastUtils. A long toast can also
 * be posted through a Handler.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.os.Handler;

/**
 * Toast提示，显示交给框架的ToastUtils
 */
public abstract class ToastUtils {

	public static void displayTextShort(Context context, String text) {
		com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(context, text);
	}

	public static void displayTextLong(Context context, String text) {
		com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextLong(context, text);
	}

	/**
	 * 在非UI线程中通过handler显示
	 */
	public static void displayTextLong2Handler(final Context context, final String text, Handler handler) {
		// Posting moves the toast onto the handler's thread, which should be the UI thread, so
		// background threads can call this method.
		handler.post(new Runnable() {
			@Override
			public void run() {
				displayTextLong(context, text);
			}
		});
	}
}
