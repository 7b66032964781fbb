/*
 * Represents one like on a class share and maps it to the mp_common_class_share_praise table.
 * toContentValues and getAllColumns cover the same eight columns in the same order, and the class
 * carries no id field. headIconUrl and sequence stay in memory only. They are set by the
 * two-argument constructor or by the setters.
 */
package net.quatenex.szxy.zjcu.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 班级分享信息点赞实体类
 * 
 */
public class ClassSharePraise implements Serializable {

	private static final long serialVersionUID = -7123216785319807820L;

	private String classId;
	private String topId;
	private String userId;
	private String topUserId;
	/**
	 * Stored as an int in the is_new column, and written as 0 when never set.
	 */
	private int isNew;
	private Long creationTime;
	private String LoginedUserId;
	private String realName;
	private String headIconUrl;// 头像照片路径
	private int sequence; // 序号

	public static final String TABLE_NAME = "mp_common_class_share_praise";
	public static final String CLASS_ID = "class_id";
	public static final String TOP_ID = "top_id";
	public static final String USER_ID = "user_id";
	public static final String TOP_USER_ID = "top_user_id";
	public static final String IS_NEW = "is_new";
	public static final String CREATION_TIME = "creation_time";
	public static final String LOGINED_USER_ID = "logined_user_id";// 当前登录用户

	public static final String REAL_NAME = "real_name";

	/**
	 * Writes eight keys. The boxed creationTime goes in as null when unset, and headIconUrl and
	 * sequence are left out of the row.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(CLASS_ID, classId);
		cv.put(TOP_ID, topId);
		cv.put(USER_ID, userId);
		cv.put(TOP_USER_ID, topUserId);
		cv.put(IS_NEW, isNew);
		cv.put(CREATION_TIME, creationTime);
		cv.put(LOGINED_USER_ID, LoginedUserId);
		cv.put(REAL_NAME, realName);
		return cv;
	}

	public ClassSharePraise() {

	}

	/**
	 * Builds the light form that holds just the liker and their avatar. Every other field stays
	 * null or 0.
	 */
	public ClassSharePraise(String userId, String headIconUrl) {
		this.userId = userId;
		this.headIconUrl = headIconUrl;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTopUserId() {
		return topUserId;
	}

	public void setTopUserId(String topUserId) {
		this.topUserId = topUserId;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getLoginedUserId() {
		return LoginedUserId;
	}

	public void setLoginedUserId(String loginedUserId) {
		LoginedUserId = loginedUserId;
	}

	/**
	 * Matches toContentValues key for key. A cursor from this projection has class_id at index 0
	 * and real_name at index 7.
	 */
	public static String[] getAllColumns() {
		return new String[] { CLASS_ID, TOP_ID, USER_ID, TOP_USER_ID, IS_NEW,
				CREATION_TIME, LOGINED_USER_ID, REAL_NAME };
	}
		
}
