/*
 * A news item whose fields are all set once by the constructor; the class has getters only and no
 * setters, and is Serializable so it can be passed as a whole.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 教育新闻/栏目信息
 */
public class EduNews implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private Date publishTime;

	private String title;

	private Date modifyTime;

	private String pictureURL;

	private String content;

	private String source;

	private String remark;

	private int type;

	/**
	 * Arguments are stored as given, including null, with no checks or copies.
	 */
	public EduNews(String id, Date publishTime, String title, Date modifyTime, String pictureURL, String content,
			String source, String remark, int type) {
		this.id = id;
		this.publishTime = publishTime;
		this.title = title;
		this.modifyTime = modifyTime;
		this.pictureURL = pictureURL;
		this.content = content;
		this.source = source;
		this.remark = remark;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public Date getPublishTime() {
		return publishTime;
	}

	public String getTitle() {
		return title;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public String getSource() {
		return source;
	}

	public String getRemark() {
		return remark;
	}

}
