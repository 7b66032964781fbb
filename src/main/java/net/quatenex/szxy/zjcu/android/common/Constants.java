/*
 * Shared values for the app: string flags, file suffixes, broadcast and extra keys, display
 * labels, sizes, limits and storage paths. Every path is built from SDCARD when the class
 * initializes, so all of them sit under one szxy folder on external storage. Each path ends in a
 * slash, ready for a file name to be appended. Other code compares against several of these
 * directly, for example OK against the server's success field, and ApkConstants prefixes its file
 * names with UPDATE_APK_PATH.
 */
package net.quatenex.szxy.zjcu.android.common;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	public static final String TRUE = "true";
	public static final String FALSE = "false";

	/**
	 * Extensions here have no leading dot, while the sized image suffixes below carry the
	 * underscore and ".jpg" together.
	 */
	public static final String VOICE_EXT2 = "amr";
	public static final String ISO8859_1 = "iso8859-1";
	public static final String UTF8 = "utf-8";
	public static final String IMAGE_EXT = "jpg";
	public static final String IMAGE_EXT_60 = "_60.jpg";
	public static final String IMAGE_EXT_160 = "_160.jpg";
	public static final String IMAGE_SMALL_POSTFIX = "_small";
	public static final String NEW_MSG_COUNT = "new_msg_count";
	/**
	 * Same value as TRUE despite the spelling, so both equal String.valueOf(true).
	 */
	public static final String STRING_TURE = "true";
	/**
	 * Same value as OK, so a check against either gives the same result.
	 */
	public static final String STRING_1 = "1";
	/** 服务器返回成功标识 */
	public static final String OK = "1";
	public static final String BROADCAST = "broadcast_new_msg";
	public static final String NEW_NUM_BROADCAST = "broadcast_new_num";
	public static final String NEW_SHARE_BROADCAST = "broadcast_new_share";//扫一扫新分享

	public static final String TAG = "sxzy";
	public static final String TAG_SERVICE = "sxzy.service";
	public static final String NEW_NUM_COUNT = "new_num_count";
	public static final String FROM_IMAGE = "from_image";
	public static final String FROM_EDIT = "from_edit";
	public static final String FROMWHERE = "fromWhere";
	public static final String IS_NEED_POINT = "is_need_point";
	// 发通知；成绩；日常表现；发微信；作业；考勤查询；课程表；家校微信；考勤统计；同事留言
	//短信通知
	public static final String SEND_NOTICE = "发通知";
	public static final String SEND_SCORE = "发成绩";
	public static final String SEND_DAILYFORMANCE = "日常表现";
	public static final String SEND_HOMEWORK = "发作业";
	public static final String SEND_COLLEAHUEMESSAGE = "同事留言";
//	微信通知
	public static final String SEND_WEIXIN = "家校微信"; 
	public static final String CHENGJI_CHAXUN = "成绩查询"; 
	public static final String KAOQIN_CHAXUN = "考勤查询";
	public static final String KAOQIN_TONGJI = "考勤统计";

	public static final String SCHEDULE = "课程表";
	public static final String APP_NAME_JXHL_ZJCU = "教育云";
	public static final String APP_QKCP = "全科测评";
	public static final String CONTACT_TEACHER = "联系教师";

	
	/**
	 * Read from Environment only once, at class initialization; if the external storage path
	 * changes later in the process, this path and every path built from it keep the old value.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * If SDCARD is "/storage/x", this gives "/storage/x/szxy/", and ApkConstants appends its apk
	 * file name straight after the slash.
	 */
	public static final String UPDATE_APK_PATH = SDCARD + "/szxy/";
	/** 图片下载保存的基本路径*/
	public static final String IMAGE_DOWNLOAD_PATH = Constants.SDCARD + "/szxy/szxy_download/";
	/**
	 * IMAGE_PATH_TEMP and IMAGE_PATH_PROFILE below are subfolders of this path, so removing this
	 * folder's tree also removes them.
	 */
	public static final String IMAGE_PATH = SDCARD + "/szxy/images/";
    public static final String IMAGE_PATH_TEMP = SDCARD + "/szxy/images/temp/";
    public static final String IMAGE_PATH_PROFILE = SDCARD + "/szxy/images/profile/";
    
	public static final String VOICE_PATH = SDCARD + "/szxy/voices/";
	public static final String FILE_PATH = SDCARD + "/szxy/files/";
	/** 安装食指校园和 独立版APK的文件名 */
	public static final String APK_NAME = "szxy-android.apk";
    public static final String VIDEO_PATH = SDCARD + "/szxy/videos/";
	public static final String DATABASE_NAME = "szxy";
	public static final String ACTION_NEW_WEIXIN_MESSAGE = "action.new.weixin.message";

	public static final int DATABASE_VERSION = 11;

	/** 消息发送超时时间 */
	public static final int MESSAGE_SEND_TIMEOUTS = 20000;
	
	/**
	 * ZERO has the same value as INDEPENDENCE_SCHEDULE_RECORD below, just as STRING_1 matches
	 * DEPENDENCE_SCHEDULE_RECORD.
	 */
	public static final String ZERO = "0";

	/** 课程表记录：依赖 */
	public static final String DEPENDENCE_SCHEDULE_RECORD = "1";
	/** 课程表记录：独立 */
	public static final String INDEPENDENCE_SCHEDULE_RECORD = "0";

	/** 图片质量 */
	public static final int COMPRESS_BITMAP_OPTION = 70;
	/** 图片缩放 */
	public static final int COMPRESS_BITMAP_SIZE_REQ = 800;
	/** 来自个人分享 */
	public static final String FROM_PERSONAL_SHARE = "from_personal_share";
	/** 来自更新通知 */
	public static final String FROM_NEW_NUMS = "from_new_nums";
	/** uid超长的处理 */
	public static final String DEFAULT_TOP_ID = "00000000000000000000000000000000"; 
	/** 班级 groupId */
	public static final String DEFAULT_CLASS_ID = "11111111111111111111111111111111";
	
	public static final int MSGDETAITOPERSONALCODE = 20;
	public static final int PERSONALTOMSGDETAILCODE = 100;
	
	/** 传递过来的群组id */
	public static final String PARAM_GROUP_ID = "groupId";
	
	/**
	 * 最长录音时间
	 */
	public static final int RECORD_MAX_TIME = 60000;
	/**
	 * 最短录音时间限制
	 */
	public static final long RECORD_MIN_TIME = 500;
	/** 更新下载的通知 标识 -----------------------------------*/
	public static final int NOTIFICATION_ICON_ID = 1314312972;
	/**
	 * The three notification ids are consecutive and distinct; keep any new id distinct as well,
	 * so that two notifications don't share one id.
	 */
	public static final int NOTIFICATION_WEIXIN_ID = 1314312973;
	/** 消息推送的 id */
	public static final int NOTIFICATION_MSG_PUSH = 1314312974;
	
	/** 具体模块红点逻辑处理。矿源推荐的默认显示个数 */
	public static final int MP_MODULE_MINING_DEFAULT_COUNT = 5;
	/** 具体模块红点逻辑处理。矿源推荐的最小显示个数 */
	public static final int MP_MODULE_MINING_MIN_COUNT = 0;

	public static final String COPYRIGHT = "Copyright © 2014-2016 (c) 示例科技版权所有.";
}
