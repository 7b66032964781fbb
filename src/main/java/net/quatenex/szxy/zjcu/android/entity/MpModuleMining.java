/*
 * Represents one module-usage record and converts it to ContentValues for a SQLite write.
 * getAllColumns lists the column names, and toContentValues puts each field under exactly those
 * names. A column added to one of them has to be added to the other as well. regionId can be set
 * and is written out, but this class offers no getter for it.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import java.util.Date;

/**
 * 模块使用统计记录（表mp_module_mining）
 */
public class MpModuleMining {

	private String id;

	private String moduleId;

	private String userId;

	private String username;

	private String schoolId;

	private String phone;

	private String regionId;

	/**
	 * Raw int codes with no enum mapping; this one and platformType are written to their columns
	 * unchanged and are 0 when never set.
	 */
	private int ownerType;

	private int platformType;

	private String name;

	/**
	 * Kept as a Date here, but written as formatted text by toContentValues.
	 */
	private Date creationTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public int getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setPlatformType(int platformType) {
		this.platformType = platformType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	/**
	 * Builds a new array on each call, so callers can change it without affecting others; the
	 * order matches the put calls in toContentValues.
	 */
	public static String[] getAllColumns() {
		return new String[] { "id", "module_id", "user_id", "username", "school_id", "phone", "region_id", "owner_type",
				"platform_type", "name", "creation_time" };
	}

	/**
	 * A null creation time is written as the current time, like EtohUser.update_time.
	 */
	public ContentValues toContentValues() {
		// A new map is made on each call; a null String field is put as a null value, which
		// becomes SQL NULL in the row.
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("module_id", moduleId);
		cv.put("user_id", userId);
		cv.put("username", username);
		cv.put("school_id", schoolId);
		cv.put("phone", phone);
		cv.put("region_id", regionId);
		cv.put("owner_type", ownerType);
		cv.put("platform_type", platformType);
		cv.put("name", name);
		// The framework formatter works to the second, so milliseconds are dropped. For example, a
		// creation time of 12:00:05.900 is stored as the text for 12:00:05.
		cv.put("creation_time", DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
		return cv;
	}

}
