/*
 * One lesson slot in a weekly schedule. The teacher schedule fills className and the parent and
 * student schedule fills teacherName, leaving the other null.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 课程表中的一节课；section从1开始，dayOfWeek按Calendar编号（周一为2）
 */
public class CourseInfo {

	/**
	 * With this numbering Monday 2 runs through Saturday 7, and Sunday is 1.
	 */
	private int dayOfWeek;

	private int section;

	private String subjectName;

	private String className;

	private String teacherName;

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

}
