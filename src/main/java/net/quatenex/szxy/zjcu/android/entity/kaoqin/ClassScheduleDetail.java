/*
 * Immutable pair of a description and a count. Both are strings, so the count is shown as given
 * and never parsed as a number.
 */
package net.quatenex.szxy.zjcu.android.entity.kaoqin;

/**
 * 考勤统计中的一行（说明、人数）
 */
public class ClassScheduleDetail {

	private String description;

	private String count;

	public ClassScheduleDetail(String description, String count) {
		this.description = description;
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public String getCount() {
		return count;
	}

}
