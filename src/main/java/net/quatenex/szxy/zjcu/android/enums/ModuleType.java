package net.quatenex.szxy.zjcu.android.enums;

/**
 * Identifies app feature modules by six-digit codes, converts a code given as an int or as decimal
 * text back to a constant, and gives each a Chinese label through toString, which getDescription
 * also returns. Codes starting 101 cover most features, 102 the matching viewing features, and
 * 103001 the avatar change. Both lookups are hand-written switches keyed by the code, so adding a
 * module means adding its constant, a valueOf case and a toString case.
 */
public enum ModuleType {
	/** 发通知 */
	SEND_NOTICE(101001),

	/** 发作业 */
	SEND_HOMEWORK(101002),

	/** 发成绩 */
	SEND_SCORE(101003),

	/** 同事留言 */
	COLLEAGUE_MESSAGE(101004),

	/** 日常表现 */
	DAIRLY_PERFORMANCE(101005),

	/** 联系教师 */
	CONTACT_TEACHER(101006),

	/** 发微信 */
	SEND_WEIXIN(101007),

	/** 课程表 */
	SCHEDULE(101010),

	/** 考勤统计 */
	ATTENDANCE_STATISTICS(101011),

	/** 考勤查询 */
	ATTENDANCE_SEARCH(101012),

	/** 全科测评 */
	APP_QKCP(101013),

	/** 藏语短信 */
	SEND_TIBETAN_SMS(101014),

	/** 成绩查询 */
	SCORE_SEARCH(101015),

	/** 班级圈 */
	SEND_BJQ(101016),

	/** 通讯录 */
	CONTACT_TXL(101017),

	/** 个人信息 */
	PERSONAL_XINXI(101018),

	/** 版本信息 */
	VERSION_XINXI(101019),

	/** 清理缓存 */
	CLEAR_CACHE(101020),

	/** 意见反馈 */
	ADVICE_FANKUI(101021),

	/** 切换账号 */
	EXCHANGE_ZHANGHAO(101022),

	/** 修改密码 */
	MODIFY_PASSWORD(101023),

	/** 电子成长册 */
	ELECTRONIC_GROWTH(101024),

	/** 每周食谱 */
	WEEK_RECIPE(101025),
	
	/** 电子签到 */
	ELECTRONIC_SIGN(101026),
	
	/** 视频点到查询 */
	VIEW_VIDEO_SIGN(101027),

	/** 查看通知 */
	VIEW_NOTICE(102001),

	/** 查看作业 */
	VIEW_HOMEWORK(102002),

	/** 查看成绩 */
	VIEW_SOCRE(102003),

	/** 查看同事留言 */
	VIEW_COLLEAGUE_MESSAGE(102004),

	/** 查看日常表现 */
	VIEW_DAIRLY_PERFORMANCE(102005),

	/** 查看联系教师 */
	VIEW_CONTACT_TEACHER(102006),

	/** 查看微信 */
	VIEW_WEIXIN(102007),

	/** 修改头像 */
	MODIFY_HEADICON(103001),

	/**
	 * 未定义,即没有找到对应ID
	 */
	UNKOWN(100000), ;

	/**
	 * The code stored with each constant; toString switches on it rather than on the constant
	 * itself.
	 */
	private int value;

	private ModuleType(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Returns the same label as toString, so changing toString changes both.
	 */
	public String getDescription() {
		return this.toString();
	}

	/**
	 * Codes 101008 and 101009 have no case, nor does any unlisted code, so they return UNKOWN;
	 * valueOf(100000) also returns UNKOWN, but only through default, since its own value has no
	 * case. This int overload sits beside the built-in valueOf(String), which matches constant
	 * names instead.
	 */
	public static ModuleType valueOf(int value) {
		switch (value) {
		case 101001:
			return SEND_NOTICE;
		case 101002:
			return SEND_HOMEWORK;
		case 101003:
			return SEND_SCORE;
		case 101004:
			return COLLEAGUE_MESSAGE;
		case 101005:
			return DAIRLY_PERFORMANCE;
		case 101006:
			return CONTACT_TEACHER;
		case 101007:
			return SEND_WEIXIN;

		case 101010:
			return SCHEDULE;
		case 101011:
			return ATTENDANCE_STATISTICS;
		case 101012:
			return ATTENDANCE_SEARCH;
		case 101013:
			return APP_QKCP;
		case 101014:
			return SEND_TIBETAN_SMS;
		case 101015:
			return SCORE_SEARCH;
		case 101016:
			return SEND_BJQ;
		case 101017:
			return CONTACT_TXL;
		case 101018:
			return PERSONAL_XINXI;
		case 101019:
			return VERSION_XINXI;
		case 101020:
			return CLEAR_CACHE;
		case 101021:
			return ADVICE_FANKUI;
		case 101022:
			return EXCHANGE_ZHANGHAO;

		case 101023:
			return MODIFY_PASSWORD;

		case 101024:
			return ELECTRONIC_GROWTH;

		case 101025:
			return WEEK_RECIPE;
			
		case 101026:
			return ELECTRONIC_SIGN;
		case 101027:
			return VIEW_VIDEO_SIGN;

		case 102001:
			return VIEW_NOTICE;
		case 102002:
			return VIEW_HOMEWORK;
		case 102003:
			return VIEW_SOCRE;
		case 102004:
			return VIEW_COLLEAGUE_MESSAGE;
		case 102005:
			return VIEW_DAIRLY_PERFORMANCE;
		case 102006:
			return VIEW_CONTACT_TEACHER;
		case 102007:
			return VIEW_WEIXIN;

		case 103001:
			return MODIFY_HEADICON;

		default:
			return UNKOWN;
		}
	}

	/**
	 * Parses the text as a base-10 int first, so "101003" gives SEND_SCORE, while null, blank or
	 * non-numeric text throws NumberFormatException from Integer.parseInt rather than returning
	 * UNKOWN.
	 */
	public static ModuleType valueOfStr(String value) {
		return valueOf(Integer.parseInt(value));
	}

	/**
	 * Some labels differ from the constant comments, for example SEND_WEIXIN shows "家校微信" and the
	 * view modules put 查看 after the noun; UNKOWN reaches the default and shows "未知".
	 */
	@Override
	public String toString() {
		switch (this.value) {
		case 101001:
			return "发通知";
		case 101002:
			return "发作业";
		case 101003:
			return "发成绩";
		case 101004:
			return "同事留言";
		case 101005:
			return "日常表现";
		case 101006:
			return "联系教师";
		case 101007:
			return "家校微信";

		case 101010:
			return "课程表";
		case 101011:
			return "考勤统计";
		case 101012:
			return "考勤查询";
		case 101013:
			return "全科测评";
		case 101014:
			return "藏语短信";
		case 101015:
			return "成绩查询";
		case 101016:
			return "班级圈";
		case 101017:
			return "通讯录";
		case 101018:
			return "个人信息";
		case 101019:
			return "版本信息";
		case 101020:
			return "清理缓存";
		case 101021:
			return "意见反馈";
		case 101022:
			return "切换帐号";
		case 101023:
			return "密码修改";
		case 101024:
			return "电子成长册";
		case 101025:
			return "每周食谱";
		case 101026:
			return "电子签到";
		case 101027:
			return "视频点到查询";

		case 102001:
			return "通知查看";
		case 102002:
			return "作业查看";
		case 102003:
			return "成绩查看";
		case 102004:
			return "同事留言查看";
		case 102005:
			return "日常表现查看";
		case 102006:
			return "联系教师查看";
		case 102007:
			return "家校微信查看";

		case 103001:
			return "头像修改";
		default:
			return "未知";
		}
	}
}
