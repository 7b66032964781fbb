/*
 * Serializable holder for a single attendance punch: its time and its in/out type, both kept as
 * strings with no parsing or checks.
 */
package net.quatenex.szxy.zjcu.android.entity.kaoqin;

import java.io.Serializable;

/**
 * 考勤记录中的每条记录详情
 *
 */
public class ScheduleRecordDetail implements Serializable {
	
	/**
	 * A fixed value means changes to the class do not alter the computed version id, so stored
	 * instances keep deserializing while the fields stay compatible.
	 */
	private static final long serialVersionUID = -1205447157640050338L;

	/** 考勤记录时间 */
	private String recordTimeStr;
	
	/** 考勤类型，包括进和出 */
	private String scheduleType;
	
	public ScheduleRecordDetail() {
		
	}
	
	public ScheduleRecordDetail(String recordTimeStr, String scheduleType) {
		this.recordTimeStr = recordTimeStr;
		this.scheduleType = scheduleType;
	}
	
	public String getRecordTimeStr() {
		return recordTimeStr;
	}
	public void setRecordTimeStr(String recordTimeStr) {
		this.recordTimeStr = recordTimeStr;
	}
	public String getScheduleType() {
		return scheduleType;
	}
	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	/**
	 * Static accessor for the class constant; it is not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
