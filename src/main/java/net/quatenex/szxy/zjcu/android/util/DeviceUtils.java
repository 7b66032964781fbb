/*
 * Returns an identifier for the device. It uses the telephony device ID when that can be read, and
 * otherwise falls back to the Settings.Secure ANDROID_ID.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtils {

	private final Context context;

	private DeviceUtils(Context context) {
		// Keeps the application context rather than the one passed in, so a wrapper made from an
		// Activity does not hold on to that Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * A light wrapper, made per call so that it always uses the current application context.
	 */
	public static DeviceUtils getInstance(Context context) {
		return new DeviceUtils(context);
	}

	/**
	 * 设备IMEI；取不到（无权限或无电话模块）时用ANDROID_ID代替
	 */
	public String getImei() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// tm is null when the system offers no telephony service. getDeviceId throws
			// SecurityException when the app lacks the permission, and that exception is caught
			// below.
			imei = tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			LogUtils.info("无法读取IMEI", e);
		}
		// An empty ID is treated the same as a missing one, so both cases fall through to
		// ANDROID_ID.
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
