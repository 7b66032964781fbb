/*
 * Plain data holder for one student entry: account id, head icon and display name. Each is a
 * string with no checks and stays null until its setter runs.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 班级中的学生（及家长）
 */
public class StudentAndParent {

	private String accountId;

	private String headIcon;

	private String name;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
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

}
