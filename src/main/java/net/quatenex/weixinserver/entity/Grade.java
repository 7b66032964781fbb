/*
 * Mutable, serializable bean for a school grade: its section, school, teachers, display order,
 * lesson counts for morning, afternoon and night, opening year and structure, plus String fields
 * of similar names, a has-class flag, a list of classes and a creation time. Callers fill it
 * through setters, and the only conversion it does is turning an int code into a GradeSection.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * @class: Grade 
 * @description: 年级实体类
 */
public class Grade implements Serializable {

	/**
	 * Fixed serialization version; changing it makes Grade objects serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2286985948000899903L;

	private String id;
	
	/**
	 * Held as an enum; setSection(int) lets a caller assign it from a stored numeric code.
	 */
	private GradeSection section;
	
	private String name;
	
	private String schoolId;
	
	private String teacherId;
	
	private String viceTeacherId;
	
	/**
	 * Like the other int fields below, this defaults to 0 when never set, and the class imposes no
	 * range on it.
	 */
	private int displayOrder;
	
	private int amLessonCount;
	
	private int pmLessonCount;
	
	private int nightLessonCount;
	
	private int openYear;
	
	private int structure;

	/**
	 * The str fields are stored apart from the int fields of similar names; nothing in this class
	 * converts between them, so each one must be set on its own.
	 */
	private String strAmLessonCount;
	
	private String strPmLessonCount;
	
	private String strNightLessonCount;
	
	private String strOpenYear;
	
	private String strStructure;
	
	/**
	 * Unlike the other str fields it has no setter in this class, so here it is only read.
	 */
	private String strSection;
	/**
	 * 年级下是否有班级
	 */
	private boolean hasClass;

	/**
	 * Kept apart from hasClass: setting one does not change the other, and the list stays null
	 * until a caller sets it.
	 */
	private List<Class> classList;
	/**
	 * 创建时间
	 */
	private Date creationTime;
	
	public String getStrSection() {
		return strSection;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public GradeSection getSection() {
		return section;
	}

	public void setSection(GradeSection section) {
		this.section = section;
	}
	
	/**
	 * Passes the code to GradeSection.valueOf, so codes 1 to 5 and 99 map to their sections and
	 * any other value, e.g. 0, becomes OTHER.
	 */
	public void setSection(int year) {
		this.section = GradeSection.valueOf(year);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getAmLessonCount() {
		return amLessonCount;
	}

	public void setAmLessonCount(int amLessonCount) {
		this.amLessonCount = amLessonCount;
	}

	public int getNightLessonCount() {
		return nightLessonCount;
	}

	public void setNightLessonCount(int nightLessonCount) {
		this.nightLessonCount = nightLessonCount;
	}

	public int getPmLessonCount() {
		return pmLessonCount;
	}

	public void setPmLessonCount(int pmLessonCount) {
		this.pmLessonCount = pmLessonCount;
	}

	public int getOpenYear() {
		return openYear;
	}

	public void setOpenYear(int openYear) {
		this.openYear = openYear;
	}

	public int getStructure() {
		return structure;
	}

	public void setStructure(int structure) {
		this.structure = structure;
	}

	public String getStrAmLessonCount() {
		return strAmLessonCount;
	}

	public void setStrAmLessonCount(String strAmLessonCount) {
		this.strAmLessonCount = strAmLessonCount;
	}

	public String getStrNightLessonCount() {
		return strNightLessonCount;
	}

	public void setStrNightLessonCount(String strNightLessonCount) {
		this.strNightLessonCount = strNightLessonCount;
	}

	public String getStrPmLessonCount() {
		return strPmLessonCount;
	}

	public void setStrPmLessonCount(String strPmLessonCount) {
		this.strPmLessonCount = strPmLessonCount;
	}

	public String getStrOpenYear() {
		return strOpenYear;
	}

	public void setStrOpenYear(String strOpenYear) {
		this.strOpenYear = strOpenYear;
	}

	public String getStrStructure() {
		return strStructure;
	}

	public void setStrStructure(String strStructure) {
		this.strStructure = strStructure;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getViceTeacherId() {
		return viceTeacherId;
	}

	public void setViceTeacherId(String viceTeacherId) {
		this.viceTeacherId = viceTeacherId;
	}
	
	public boolean isHasClass() {
		return hasClass;
	}

	public void setHasClass(boolean hasClass) {
		this.hasClass = hasClass;
	}

	/**
	 * Returns the held list reference itself, so changes made through it show up in this Grade.
	 */
	public List<Class> getClassList() {
		return classList;
	}

	public void setClassList(List<Class> classList) {
		this.classList = classList;
	}

}
