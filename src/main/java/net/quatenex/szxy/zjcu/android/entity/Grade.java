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

}
