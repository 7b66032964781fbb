/*
 * A grade with a name and its list of classes.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

/**
 * 年级（班级通知、藏语短信选年级）
 */
public class Grade {

	private String name;

	private List<Clazz> classList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Clazz> getClassList() {
		return classList;
	}

	public void setClassList(List<Clazz> classList) {
		this.classList = classList;
	}

	/**
	 * Grades loaded at different times are the same grade when their names match.
	 */
	@Override
	public boolean equals(Object o) {
		// A null name equals only the same instance, and the class list never takes part, so two
		// loads of "Grade 1" with different classes are equal.
		return o == this || o instanceof Grade && name != null && name.equals(((Grade) o).name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

}
