/*
 * Models one post in a class circle together with its comments and likes, and maps the post itself
 * to the mp_common_class_share table. toContentValues turns fifteen fields into a row, and
 * getAllColumns returns the same fifteen columns in the same order. A row written by one can
 * therefore be read back through the other by position. The comment and praise lists, the pending
 * comment text and sound, picsTip and islocal live only in memory and are filled by the caller.
 * ShareContentDto copies a subset of these fields for display.
 */
package net.quatenex.szxy.zjcu.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

/**
 * 班级圈实体类
 * 
 */
public class ClassShare implements Serializable{

	private static final long serialVersionUID = 3171051880103862654L;
	
	private String id;
	private String classId;
	private String userId;
	private String words;
	private String pics;
	private String picsTip;// 缩略图
	private String sounds;
	/**
	 * timeLength and shareType are primitives, so an unset value is 0 and is still written to the
	 * row as 0.
	 */
	private int timeLength;
	private int shareType;
	private String topId;
	private String replyUserId;// 被回复用户id
	private String replyName;// 被回复用户姓名
	/**
	 * This time is boxed, unlike the primitive time in ClassComment, so it may be null and
	 * getCreationTime returns null until it is set.
	 */
	private Long creationTime;
	private String LoginedUserId;// 登陸用戶id
	private String realName; // 本人姓名
	private String headIconUrl;//头像地址
	
	
	//冗余字段
	
	private List<ClassComment> commentList;
	/**
	 * The comment list above and this praise list are held by reference exactly as passed to their
	 * setters. toContentValues does not write either of them.
	 */
	private List<ClassSharePraise> praiseList;
	//评论文本内容
	private String commentText;
	//评论语音
    private String commentSounds;
	
	  //表示该分享数据是否是本地
    private String islocal;//islocal表示是

    public static final String TABLE_NAME = "mp_common_class_share";
    public static final String ID = "id";
    public static final String CLASS_ID = "class_id";
    public static final String USER_ID = "user_id";
    public static final String WORDS = "words";
    public static final String PICS = "pics";
    public static final String PICS_TIP = "picsTip";
    public static final String SOUNDS = "sounds";
    public static final String TIME_LENGTH = "time_length";
    public static final String SHARE_TYPE = "share_type";
    public static final String TOP_ID = "top_id";
    public static final String REPLY_USER_ID = "reply_user_id";
    public static final String REPLY_NAME = "reply_name";
    public static final String CREATION_TIME = "creation_time";
    public static final String LOGINEDUSERID = "logined_user_id";//当前登录用户

    public static final String REAL_NAME = "real_name";
    public static final String HEAD_ICON_URL = "head_icon_url";//头像

    
	/**
	 * Puts every persisted field, nulls included. The boxed creationTime goes in as a null value
	 * when unset, while timeLength and shareType go in as 0.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ID, id);
		cv.put(CLASS_ID, classId);
		cv.put(USER_ID, userId);
		cv.put(WORDS, words);
		cv.put(PICS, pics);
		cv.put(SOUNDS, sounds);
		cv.put(TIME_LENGTH, timeLength);
		cv.put(SHARE_TYPE, shareType);
		cv.put(TOP_ID, topId);
		cv.put(REPLY_USER_ID, replyUserId);
		cv.put(REPLY_NAME, replyName);
		cv.put(CREATION_TIME, creationTime);
		cv.put(LOGINEDUSERID, LoginedUserId);
		cv.put(REAL_NAME, realName);
		  cv.put(HEAD_ICON_URL, headIconUrl);
		return cv;
	}
	
	public ClassShare() {

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public String getSounds() {
		return sounds;
	}

	public void setSounds(String sounds) {
		this.sounds = sounds;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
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

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}
	
	public int getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

	public String getPicsTip() {
		return picsTip;
	}

	public void setPicsTip(String picsTip) {
		this.picsTip = picsTip;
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

	public List<ClassComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<ClassComment> commentList) {
		this.commentList = commentList;
	}

	public List<ClassSharePraise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<ClassSharePraise> praiseList) {
		this.praiseList = praiseList;
	}

	

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	

	public String getCommentSounds() {
		return commentSounds;
	}

	public void setCommentSounds(String commentSounds) {
		this.commentSounds = commentSounds;
	}



	public String getLoginedUserId() {
		return LoginedUserId;
	}

	public void setLoginedUserId(String loginedUserId) {
		LoginedUserId = loginedUserId;
	}
	

	public String getIslocal() {
		return islocal;
	}

	public void setIslocal(String islocal) {
		this.islocal = islocal;
	}
	/**
	 * Joins id, classId, userId, words, pics, sounds, shareType, topId, replyUserId, replyName,
	 * creationTime and timeLength with colons, with no trailing colon. Null fields appear as the
	 * text null.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		return sb.append(id).append(":").append(classId).append(":")
				.append(userId).append(":").append(words).append(":")
				.append(pics).append(":").append(sounds).append(":")
				.append(shareType).append(":").append(topId).append(":").append(replyUserId)
				.append(":").append(replyName)
				.append(":").append(creationTime).append(":").append(timeLength).toString();
	}
	
	/**
	 * Uses the same fifteen columns in the same order as toContentValues. A cursor from this
	 * projection has id at index 0 and head_icon_url at index 14.
	 */
	public static String[] getAllColumns(){
		return new String[]{ID, CLASS_ID, USER_ID, WORDS, PICS, SOUNDS, TIME_LENGTH, 
				SHARE_TYPE, TOP_ID, REPLY_USER_ID, REPLY_NAME, CREATION_TIME, 
				LOGINEDUSERID, REAL_NAME, HEAD_ICON_URL};
	}

}
