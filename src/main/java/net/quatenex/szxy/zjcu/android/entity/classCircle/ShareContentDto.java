/*
 * Carries a class share in the form used for display. It is either built empty and filled through
 * setters, or copied from a ClassShare. The copy takes only the core post fields. picsTip,
 * realName, headIconUrl, the comment and praise lists and islocal start as null and are left for
 * the caller to set.
 */
package net.quatenex.szxy.zjcu.android.entity.classCircle;

import java.io.Serializable;
import java.util.List;

public class ShareContentDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String classId;
	private String userId;
	private String words;
	private String pics;
	private String picsTip;// 缩略图
	private String sounds;
	private String topId;
	private Long creationTime;
	private int shareType;
	private String realName; // 本人姓名
	private String headIconUrl;// 头像地址
	/**
	 * Holds whatever list is passed to setCommentList. Nothing here copies or defaults it, so it
	 * stays null until set.
	 */
	private List<ClassComment> commentList;

	private List<ClassSharePraise> praiseList;
	private int timeLength;

	// 表示该分享数据是否是本地
	private String islocal; // islocal表示是

	/**
	 * Reads ten fields through the getters of ClassShare, so a null classShare throws
	 * NullPointerException. creationTime keeps the boxed value, so a null time stays null.
	 * shareType and timeLength come across as ints, which are 0 when the source never set them.
	 */
	public ShareContentDto(ClassShare classShare) {
		this.id = classShare.getId();
		this.classId = classShare.getClassId();
		this.userId = classShare.getUserId();
		this.words = classShare.getWords();
		this.pics = classShare.getPics();
		this.sounds = classShare.getSounds();
		this.topId = classShare.getTopId();
		this.creationTime = classShare.getCreationTime();
		this.shareType = classShare.getShareType();
		this.timeLength = classShare.getTimeLength();

	}

	public ShareContentDto() {

	}

	public String getPicsTip() {
		return picsTip;
	}

	public void setPicsTip(String picsTip) {
		this.picsTip = picsTip;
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

	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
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

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

	public String getIslocal() {
		return islocal;
	}

	public void setIslocal(String islocal) {
		this.islocal = islocal;
	}

}
