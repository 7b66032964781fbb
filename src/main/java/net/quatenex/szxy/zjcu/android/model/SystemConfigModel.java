/*
 * Reads this app's version name and code from the package manager, a secondary version code from
 * preferences, and the icon used for notifications.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.enums.Types;

/**
 * 本机应用的版本信息
 */
public class SystemConfigModel {

	private final Context context;

	private SystemConfigModel(Context context) {
		this.context = context;
	}

	/**
	 * A light wrapper, made per call so that it always uses the current application context.
	 */
	public static SystemConfigModel instance(Context context) {
		return new SystemConfigModel(context.getApplicationContext());
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	/**
	 * 本地的第二版本号（数据库配置的版本），未保存过时为0
	 */
	public int getSecondaryVersionCode() {
		// Unboxes the stored value, so the default must be an Integer, as 0 is here; the key must
		// match the one used wherever it is saved.
		return (Integer) PreferenceModel.instance(context).getSystemProperties("szxy.secondaryVersionCode", 0,
				Types.INTEGER);
	}

	/**
	 * 通知栏图标
	 */
	public int getApplicationIcon() {
		int icon = context.getApplicationInfo().icon;
		// An icon id of 0 means the application declares no icon, so the bundled init_icon is used
		// instead.
		return icon != 0 ? icon : R.drawable.init_icon;
	}

	/**
	 * Flags 0 fetches only basic package data, which is enough for versionName and versionCode.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The running application's own package is always installed.
			throw new IllegalStateException(e);
		}
	}
}
