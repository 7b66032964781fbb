/*
 * One growth-record entry that maps to an elec_grow row through toContentValues; it can be built
 * empty and filled by setters, or given every field at once.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;
import java.util.Date;
import net.quatenex.szxy.zjcu.android.util.DateUtils;

/**
 * 电子成长册记录（表elec_grow）；content、localImageUrl为逗号分隔的文件名/本地路径
 */
public class ElecGrow {

	private String id;

	private String accountId;

	private Date creationTime;

	private int type;

	private String content;

	private String teacherId;

	private String localImageUrl;

	public ElecGrow() {
	}

	public ElecGrow(String id, String accountId, Date creationTime, int type, String content, String teacherId,
			String localImageUrl) {
		this.id = id;
		this.accountId = accountId;
		this.creationTime = creationTime;
		this.type = type;
		this.content = content;
		this.teacherId = teacherId;
		this.localImageUrl = localImageUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getLocalImageUrl() {
		return localImageUrl;
	}

	public void setLocalImageUrl(String localImageUrl) {
		this.localImageUrl = localImageUrl;
	}

	/**
	 * Builds the row for an insert or update. Field names become snake_case column names and type
	 * is stored as elec_grow_type. creationTime is written as a string from
	 * DateUtils.date2StringBySecond, so readers must parse that format back.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		// id is included, so an update with these values also rewrites the id column.
		cv.put("id", id);
		cv.put("account_id", accountId);
		cv.put("content", content);
		cv.put("creation_time", DateUtils.date2StringBySecond(creationTime));
		cv.put("elec_grow_type", type);
		cv.put("teacher_id", teacherId);
		cv.put("local_image_url", localImageUrl);
		return cv;
	}

}
