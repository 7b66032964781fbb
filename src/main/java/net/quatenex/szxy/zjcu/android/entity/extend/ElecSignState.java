/*
 * Describes one student's electronic sign-in state in a class: a status code as a raw int, the
 * student's head icon, name and account id, and the class id. Nothing here maps status to named
 * values, and it stays 0 until set.
 */
package net.quatenex.szxy.zjcu.android.entity.extend;

/**
 * 学生电子签到状态（SignStateType）
 */
public class ElecSignState {

	private int status;

	private String headIcon;

	private String name;

	private String accountId;

	private String classId;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

}
