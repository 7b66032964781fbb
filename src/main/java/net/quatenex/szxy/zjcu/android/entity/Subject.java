/*
 * Holds a subject's id, name and list of Clazz entries. setClassList keeps the given list by
 * reference and getClassList returns that same list, so edits through either are shared.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

/**
 * 学科
 */
public class Subject {

	private String id;

	private String name;

	private List<Clazz> classList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

}
