/*
 * Describes a school class by id and name and carries its user list, subject list, a single
 * subject and a chargeTeacher flag, filled in by whichever code loads it.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.util.List;

/**
 * 班级
 */
public class Clazz {

	private String id;

	private String name;

	private boolean chargeTeacher;

	private List<EtohUser> userList;

	private List<Subject> subjectList;

	private Subject subject;

	public Clazz() {
	}

	/**
	 * Identity rests on the id, so the no-arg constructor leaves an instance that equals nothing
	 * but itself until setId is called.
	 */
	public Clazz(String id, String name) {
		this.id = id;
		this.name = name;
	}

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

	public boolean isChargeTeacher() {
		return chargeTeacher;
	}

	public void setChargeTeacher(boolean chargeTeacher) {
		this.chargeTeacher = chargeTeacher;
	}

	public List<EtohUser> getUserList() {
		return userList;
	}

	public void setUserList(List<EtohUser> userList) {
		this.userList = userList;
	}

	public List<Subject> getSubjectList() {
		return subjectList;
	}

	public void setSubjectList(List<Subject> subjectList) {
		this.subjectList = subjectList;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	/**
	 * Classes loaded at different times are the same class when their ids match.
	 */
	@Override
	public boolean equals(Object o) {
		// A Clazz with a null id equals only itself, even against another null-id Clazz. Names and
		// lists never take part, so id 7 named "Class A" and id 7 named "Class B" are equal.
		return o == this || o instanceof Clazz && id != null && id.equals(((Clazz) o).id);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}

}
