/*
 * Holds what the app needs to fetch and launch two external apps. The download URLs are read from
 * application config through ApplicationConfigHelper once, when the class initializes. The saved
 * file name is built on Constants.UPDATE_APK_PATH.
 */
package net.quatenex.szxy.zjcu.android.common;

import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;

/**
 * 第三方应用apk的下载链接及包名
 */
public abstract class ApkConstants {
	
	/**
	 * 全科测评的下载地址
	 */
	public static final String QKCP_DOWNLOAD_URL = 
	ApplicationConfigHelper.getConfig("apk.qkcp.download.url");
	/**
	 * 全科测评下载后保存的文件名
	 */
	public static final String QKCP_FILENAME = 
		Constants.UPDATE_APK_PATH + "AllSbuject_Nx_Apk.apk";
	/**
	 * 视频播放器的下载地址
	 */
	public static final String SPDD_DOWNLOAD_URL = 
		ApplicationConfigHelper.getConfig("apk.spdd.download.url");
	/**
	 * 全科测评的包名
	 */
	public static final String QKCP_PKG = "com.linghong.activity";
	
	/**
	 * Both strings below are used as they stand; this class name begins with the SPDD_PKG value,
	 * so a package change affects both.
	 */
	public static final String SPDD_ACTIVITY = "com.newshine.hzeduplayer.ui.RecordPlayFullScreenActivity";
	
	public static final String SPDD_PKG = "com.newshine.hzeduplayer";
	
}
