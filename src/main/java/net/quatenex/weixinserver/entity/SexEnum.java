/*
 * Maps sex codes 1 and 2 to male and female with 0 as unknown, and gives Chinese labels, also used
 * by toString.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

public enum SexEnum implements Serializable {
	MALE(1),
	FEMALE(2),
	UNKOWN(0);

	private int value;

	private SexEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getStringValue() {
		return String.valueOf(value);
	}

	/**
	 * Any code other than 1 or 2 returns UNKOWN, so 0 and 7 both give UNKOWN.
	 */
	public static SexEnum valueOf(int value) {
		switch (value) {
		case 1:
			return MALE;
		case 2:
			return FEMALE;
		default:
			return UNKOWN;
		}
	}

	public String getDescription() {
		switch (this) {
		case MALE:
			return "男";
		case FEMALE:
			return "女";
		default:
			return "未知";
		}
	}

	@Override
	public String toString() {
		return getDescription();
	}

	public boolean equals(SexEnum sex) {
		if (sex == null) return false;
		return this.value == sex.value;
	}

	/**
	 * True for exactly the three defined codes, unlike valueOf, which accepts any int.
	 */
	public static boolean contains(int sex) {
		return (sex == 0 || sex == 1 || sex == 2);
	}
}
