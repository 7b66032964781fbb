/*
 * Maps the integer codes 1, 2 and 3 of a card owner to student, teacher and parent, with UNKNOWN
 * at -1, and turns each constant into English or Chinese labels; toString gives the Chinese label.
 */
package net.quatenex.weixinserver.entity;

/**
 * 用户卡类型，学生、老师、家长
 * 
 */
public enum OwnerType {
	STUDENT(1),
	TEACHER(2),
	PARENT(3),
	UNKNOWN(-1);

	private int value;

	private OwnerType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getStringValue() {
		return String.valueOf(value);
	}

	/**
	 * Overloads the built-in valueOf(String); any code other than 1, 2 or 3, for example 0 or -1,
	 * yields UNKNOWN.
	 */
	public static OwnerType valueOf(int value) {
		switch (value) {
		case 1:
			return STUDENT;
		case 2:
			return TEACHER;
		case 3:
			return PARENT;
		default:
			return UNKNOWN;
		}
	}

	public String getEnDescription() {
		switch (this) {
		case STUDENT:
			return "student";
		case TEACHER:
			return "teacher";
		case PARENT:
			return "parent";
		default:
			return "unknown";
		}
	}

	public String getChDescription() {
		switch (this) {
		case STUDENT:
			return "学生";
		case TEACHER:
			return "老师";
		case PARENT:
			return "家长";
		default:
			return "未知用户类型";
		}
	}

	@Override
	public String toString() {
		return getChDescription();
	}

	public boolean equals(OwnerType type) {
		if (type == null) return false;
		return this.value == type.value;
	}

	public boolean equals(int type) {
		return this.value == type;
	}
}
