/*
 * Family roles stored as int codes (student 0, parent 1, member 2), turned back into constants
 * from a code and printed as Chinese labels by getDescription.
 */
package net.quatenex.weixinserver.entity;

public enum FamilyMemberState {
	PARENT(1),   // 父母
	MEMBER(2),	// 家庭成员
	STUDENT(0); // 学生

	private int value;
	
	private FamilyMemberState(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	/**
	 * A code that matches no case falls back to PARENT, so valueOf(7) returns PARENT instead of
	 * failing.
	 */
	public static FamilyMemberState valueOf(int value) {
		switch (value) {
		case 1:
			return PARENT;
		case 2:
			return MEMBER;
		case 0:
			return STUDENT;
		}
		
		return PARENT;
	}

	public String getDescription() {
		String strResult = "家长";
		
		switch (this) {
		case PARENT:
			strResult = "家长";
			break;
		case MEMBER:
			strResult = "成员";
			break;
		case STUDENT:
			strResult = "学生";
			break;
		}
		
		return strResult;
	}
	
	public String toString() {
		return getDescription();
	}
}
