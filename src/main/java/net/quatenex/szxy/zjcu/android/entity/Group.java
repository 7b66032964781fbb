/*
 * A group with an id, a name and the EtohUser list of its teachers; there is no equality override,
 * so instances compare by reference.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

/**
 * 同事分组
 */
public class Group {

	private String id;

	private String name;

	private List<EtohUser> teacherList;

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

	public List<EtohUser> getTeacherList() {
		return teacherList;
	}

	public void setTeacherList(List<EtohUser> teacherList) {
		this.teacherList = teacherList;
	}

}
