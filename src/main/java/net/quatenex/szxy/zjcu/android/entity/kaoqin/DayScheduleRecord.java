/*
 * Holds one student's attendance for a single day: a name, the date kept as a string, and the list
 * of ScheduleRecordDetail entries for that day. It is a plain holder; nothing here parses the date
 * or checks the list.
 */
package net.quatenex.szxy.zjcu.android.entity.kaoqin;

import java.util.ArrayList;

/**
 * 日考勤统计结果
 *
 */
public class DayScheduleRecord {

	/** 学生名称 */
	private String stuName;
	
	/** 考勤日期 */
	private String recordDateStr;
	
	/** 每条考勤记录详情 */
	private ArrayList<ScheduleRecordDetail> scheduleRecordDetailList;
	
	/**
	 * The empty constructor leaves every field null, so code reading the list after using it must
	 * handle null.
	 */
	public DayScheduleRecord() {
		
	}
	
	public DayScheduleRecord(String stuName, String recordDateStr, ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
		this.stuName = stuName;
		this.recordDateStr = recordDateStr;
		this.scheduleRecordDetailList = scheduleRecordDetailList;
	}
	
	public String getStuName() {
		return stuName;
	}
	public void setStuName(String stuName) {
		this.stuName = stuName;
	}
	public String getRecordDateStr() {
		return recordDateStr;
	}
	public void setRecordDateStr(String recordDateStr) {
		this.recordDateStr = recordDateStr;
	}
	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * record.
	 */
	public ArrayList<ScheduleRecordDetail> getScheduleRecordDetailList() {
		return scheduleRecordDetailList;
	}
	public void setScheduleRecordDetailList(ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
		this.scheduleRecordDetailList = scheduleRecordDetailList;
	}
	
}
