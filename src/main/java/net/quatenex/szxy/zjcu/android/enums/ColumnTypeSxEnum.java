/*
 * Lists content column categories by numeric id, turns an id back into a constant, and supplies a
 * display name that toString also returns. Ids fall in a few ranges (16, 17, 126, 1401 to 1409,
 * 6501), and any id not listed maps to UNKNOWN, whose own value is -1.
 */
package net.quatenex.szxy.zjcu.android.enums;

public enum ColumnTypeSxEnum {
	//名校
	FAMOUS_SCHOOL(17), 
	//首页活动图
	HOMEPAGE_ACTIVITY_PICTURE(1401),
	//活动专区
	ACTIVITY_AREA(1402),
	//分享交流
	SHARE_EXCHANGE(1403),
	//读书成长
	READING_DEVELOPMENT(1404),
	//在线学习
	ONLINE_LEARNING(1405),
	//最新公告
	NEW_REPORT(16),
	//教育资讯
	EDUCATION_INFORMATION(1406),
	//产品服务
	PRODUCTS_SERVICES(1407),
	//下载专区
	DOWNLOAD_AREA(1408),
	//常见问题
	COMMON_PROBLEM(126),
	//积分排行榜
	SHOW_INTEGRATE(1409),
	//教育新闻
	EDU_NEWS(6501),
	
	/**
	 * Fallback for ids that valueOf has no case for; getDescription gives it "未知" through its
	 * default branch.
	 */
	UNKNOWN(-1)
	;
	private int value;
	
	private ColumnTypeSxEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Gives the id as decimal text, for example "1405" for ONLINE_LEARNING.
	 */
	public String getStringValue() {
		return String.valueOf(value);
	}
	
	/**
	 * Never returns null: 9999 or -1 both fall to default and give UNKNOWN. A new constant needs a
	 * case here, or its id reads back as UNKNOWN, and a case in getDescription, or it shows "未知".
	 */
	public static ColumnTypeSxEnum valueOf(int value) {
		switch (value) {
		case 17: return FAMOUS_SCHOOL;
		case 1401: return HOMEPAGE_ACTIVITY_PICTURE;
		case 1402: return ACTIVITY_AREA;
		case 1403: return SHARE_EXCHANGE;
		case 1404: return READING_DEVELOPMENT;
		case 1405: return ONLINE_LEARNING;
		case 16: return NEW_REPORT;
		case 1406: return EDUCATION_INFORMATION;
		case 1407: return PRODUCTS_SERVICES;
		case 1408: return DOWNLOAD_AREA;
		case 126: return COMMON_PROBLEM;
		case 1409: return SHOW_INTEGRATE;
		case 6501: return EDU_NEWS;
		default:
			return UNKNOWN;
		}
	}
	
	public String getDescription() {
		switch (this) {
		case FAMOUS_SCHOOL: return "名校介绍";
		case HOMEPAGE_ACTIVITY_PICTURE: return "首页活动图"; 
		case ACTIVITY_AREA: return "活动专区";
		case SHARE_EXCHANGE: return "分享交流";
		case READING_DEVELOPMENT: return "读书成长";
		case ONLINE_LEARNING: return "在线学习";
		case NEW_REPORT: return "最新公告";
		case EDUCATION_INFORMATION: return "教育资讯";
		case PRODUCTS_SERVICES: return "产品服务";
		case DOWNLOAD_AREA: return "下载专区";
		case SHOW_INTEGRATE: return "积分排行榜";
		case COMMON_PROBLEM: return "常见问题";
		case EDU_NEWS: return "教育新闻";
		default:
			return "未知";
		}
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
}
