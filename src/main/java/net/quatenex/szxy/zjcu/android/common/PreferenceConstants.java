/*
 * Holds the keys for stored user preferences such as login state, message alerts, playback speed
 * and install flags. Some entries note the value type stored under them. DEFAULT_MSG_SPEED is a
 * default value, not a key, and is kept next to the NEW_MSG_SPEED key it goes with.
 */
package net.quatenex.szxy.zjcu.android.common;

/**
 * 用户行为偏好设置
 */
public class PreferenceConstants {
	/** 已登录状态 类型String */
	public static final String HAS_LOGINED_STATE = "has_logined.state";
	/** 新来消息振动 类型boolean */
	public static final String NEW_MSG_SHAKE = "new_msg_shake";
	/** 新来消息提示音 类型boolean */
	public static final String NEW_MSG_SOUND = "new_msg_sound";
	/** 默认为变速一倍速 */
	public static final int DEFAULT_MSG_SPEED = 2;
	/** 消息播放类型 */
	public static final String NEW_MSG_SPEED = "new_msg_speed";
	/** 上次登陆的时间**/
	public static final String LAST_LOGIN_DATE = "last.login.in.date";
	/** 需要发送给服务器录入的用户信息*/
	public static final String NEW_USER_TO_RECORD_INFO = "new.user.to.record.info";
	/** 最后一次登录用户 */
	public static final String LAST_LOGIN_USER_INFO = "last.login.user.info";
	/** 用户输入的登录id ${accountId}*/
	public static final String LOGIN_LOGID = "login_logId";
	/** 本地的第二版本号 */
	public static final String SECONDARY_VERSION_CODE = "szxy.secondaryVersionCode";

	/** 清理缓存意见反馈*/
	public static final String CACHE_CLEAN = "cache_clean";
	/** 是否新安装的标识 */
	public static final String NEW_INSTALL = "new_install";
	/** 是否在扫一扫数量后标识添加加减号 */
	public static final String USER_NUM_ADDED = "user.num.added";
	
	/** 微信，好友，圈子---红点显示 */
	public static final String ETOH_UNREADNUM = "etoh_unreadnum";
	/**
	 * The type stored under this key is not noted here, unlike the first three keys in this class.
	 */
	public static final String NEW_LOGIN_DOWNLOAD = "new_login_download";
}
