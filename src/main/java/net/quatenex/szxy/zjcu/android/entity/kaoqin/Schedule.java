/*
 * Holds an id and a name fixed when it is built, plus recordTime and ioFlag, which can only be set
 * and not read through this class.
 */
package net.quatenex.szxy.zjcu.android.entity.kaoqin;

/**
 * 课时段/考勤记录
 */
public class Schedule {

	private String id;

	private String name;

	private String recordTime;

	private int ioFlag;

	public Schedule() {
	}

	public Schedule(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public void setIoFlag(int ioFlag) {
		this.ioFlag = ioFlag;
	}

}
