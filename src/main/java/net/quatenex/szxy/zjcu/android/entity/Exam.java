/*
 * An exam with an id and name that carries both a list of classes and a single Clazz; nothing in
 * this class keeps the two in step.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

/**
 * 考试（发成绩）
 */
public class Exam {

	private String id;

	private String name;

	private List<Clazz> classList;

	private Clazz clazz;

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

	public Clazz getClazz() {
		return clazz;
	}

	public void setClazz(Clazz clazz) {
		this.clazz = clazz;
	}

}
