package net.quatenex.szxy.zjcu.android.common;

/**
 * 第三方应用apk的下载链接及包名
 */
public abstract class ApkConstants {
	
	/**
	 * 全科测评的下载地址
	 */
	public static final String QKCP_DOWNLOAD_URL = 
	"http://download.example/AllSbuject_Nx_Apk.apk";
	/**
	 * 全科测评下载后保存的文件名
	 */
	public static final String QKCP_FILENAME = 
		Constants.UPDATE_APK_PATH + "AllSbuject_Nx_Apk.apk";
	/**
	 * 视频播放器的下载地址
	 */
	public static final String SPDD_DOWNLOAD_URL = 
		"http://203.0.113.10:8080/apk/HzEduPlayer.apk";
	/**
	 * 全科测评的包名
	 */
	public static final String QKCP_PKG = "com.linghong.activity";
	
	/**
	 * Activity launched inside the SPDD_PKG player; the two values must match the installed
	 * player.
	 */
	public static final String SPDD_ACTIVITY = "com.newshine.hzeduplayer.ui.RecordPlayFullScreenActivity";
	
	public static final String SPDD_PKG = "com.newshine.hzeduplayer";
	
}
