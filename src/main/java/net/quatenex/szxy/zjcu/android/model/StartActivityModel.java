/*
 * Checks whether a package is installed and launches its main activity, using only the package
 * manager.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 启动第三方应用
 */
public abstract class StartActivityModel {

	/**
	 * 应用是否已安装
	 */
	public static boolean getInstalledApps(String packageName, Context context) {
		try {
			// Flags 0 asks for no extra data; only whether NameNotFoundException is thrown matters
			// here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 启动应用的主界面，extras可为null
	 */
	public static void startApp(Context context, String packageName, Bundle extras) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// A missing package, or one with no launch activity, gives null, and the call then does
		// nothing.
		if (intent == null) {
			return;
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Needed because the context may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
