/*
 * Pairs one Schedule with the list of ClassScheduleDetail entries recorded for that lesson, so a
 * per-lesson attendance result is passed around as a single value; the constructor and setters
 * store the given references as they are.
 */
package net.quatenex.szxy.zjcu.android.entity.kaoqin;

import java.util.List;

/**
 * 每次课程相关的日考勤统计结果
 *
 */
public class ClassScheduleStatistic {

	/** 这堂课程表信息 */
	private Schedule schedule;
	
	/** 这堂课程的考勤详细情况列表，里面的每个对象表示一次上课的打卡详情 */
	private List<ClassScheduleDetail> classScheduleDetailList;
	
	/**
	 * Both arguments are kept without a null check, and the list is not copied, so a caller still
	 * holding the list sees any later change made through this object.
	 */
	public ClassScheduleStatistic(Schedule schedule, List<ClassScheduleDetail> classScheduleDetailList) {
		this.schedule = schedule;
		this.classScheduleDetailList = classScheduleDetailList;
	}
	
	public Schedule getSchedule() {
		return schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	public List<ClassScheduleDetail> getClassScheduleDetailList() {
		return classScheduleDetailList;
	}

	public void setClassScheduleDetailList(List<ClassScheduleDetail> classScheduleDetailList) {
		this.classScheduleDetailList = classScheduleDetailList;
	}
	
}
