/*
 * Holds one comment or reply on a class share and maps it to rows of the
 * mp_common_class_share_comment table. Callers fill it through the constructors or setters.
 * toContentValues then builds the values for an insert or update, and getAllColumns supplies the
 * projection for reading rows back. Both cover the same nine column constants. headIconUrl travels
 * with the object but has no column constant and is not written by toContentValues.
 */
package net.quatenex.szxy.zjcu.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;

public class ClassComment implements Serializable {

	private static final long serialVersionUID = 4508960622206427516L;

	private String id;
	private String topId;
	private String userId;
	private String words;
	private String replyUserId;
	private String replyName;
	private long creationTime;
	private String LoginedUserId;
	private String realName;
	private String headIconUrl;

	public static final String TABLE_NAME = "mp_common_class_share_comment";
	public static final String ID = "id";
	public static final String TOP_ID = "top_id";
	public static final String USER_ID = "user_id";
	public static final String WORDS = "words";
	public static final String REPLY_USER_ID = "reply_user_id";
	public static final String REPLY_NAME = "reply_name";
	public static final String CREATION_TIME = "creation_time";
	public static final String LOGINEDUSERID = "logined_user_id";// 当前登录用户

	public static final String REAL_NAME = "real_name";

	/**
	 * Builds one row keyed by the column constants. A null String field is still put, so its key
	 * is present with a null value. creationTime is a primitive and is written as 0 when it was
	 * never set.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(TOP_ID, topId);
		cv.put(USER_ID, userId);
		cv.put(WORDS, words);
		cv.put(REPLY_USER_ID, replyUserId);
		cv.put(REPLY_NAME, replyName);
		cv.put(CREATION_TIME, creationTime);
		cv.put(LOGINEDUSERID, LoginedUserId);

		cv.put(REAL_NAME, realName);
		return cv;
	}

	public ClassComment() {

	}

	/**
	 * Fills only the fields needed to show or post a reply. id, topId and LoginedUserId stay null,
	 * and creationTime stays 0 until set.
	 */
	public ClassComment(String userId, String realName, String replyUserId,
			String replyName, String words) {
		this.userId = userId;
		this.realName = realName;
		this.replyUserId = replyUserId;
		this.replyName = replyName;
		this.words = words;
	}

	public ClassComment(String userId, String realName, String replyUserId,
			String replyName, String words, long creationTime) {
		this.userId = userId;
		this.realName = realName;
		this.replyUserId = replyUserId;
		this.replyName = replyName;
		this.words = words;
		this.creationTime = creationTime;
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

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	/**
	 * Boxes the primitive field, so the result is never null and is 0 for an unset time.
	 */
	public Long getCreationTime() {
		return creationTime;
	}

	/**
	 * Unboxes its argument, so a null Long throws NullPointerException. A primitive long argument
	 * selects the overload further down instead of this one.
	 */
	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLoginedUserId() {
		return LoginedUserId;
	}

	public void setLoginedUserId(String loginedUserId) {
		LoginedUserId = loginedUserId;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	/**
	 * Joins id, userId, words, topId, replyUserId, replyName and creationTime with colons and ends
	 * with a colon. With id a, userId u, words hi, topId t, null reply fields and time 0 it
	 * returns a:u:hi:t:null:null:0:.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.append(id).append(":").append(userId).append(":")
				.append(words).append(":").append(topId).append(":")
				.append(replyUserId).append(":").append(replyName).append(":")
				.append(creationTime).append(":").toString();
	}

	/**
	 * Lists the same nine columns that toContentValues writes, but in a different order. Column
	 * indexes in a cursor built from this projection follow this array, for example words at index
	 * 2.
	 */
	public static String[] getAllColumns() {
		return new String[] { ID, USER_ID, WORDS, TOP_ID, REPLY_USER_ID,
				REPLY_NAME, CREATION_TIME, LOGINEDUSERID, REAL_NAME };
	}
}
