/*
 * Tells apart the two card reader kinds, contact and long-range, by codes 1 and 2, with lookup
 * from a code and a display name that toString also returns.
 */
package net.quatenex.szxy.zjcu.android.enums;

public enum SchoolSwipeCardModeEnum {
	/** 接触式刷卡话机 */
	CONTACT(1),
	/** 远距离红外线感应刷卡设备 */
	DISTANCE(2),
	
	;
	
	
	private int value;
	
	private SchoolSwipeCardModeEnum(int value) {
		this.value = value;
	}
	
	/**
	 * 取数据库值
	 * @param value
	 * @return
	 */
	public static SchoolSwipeCardModeEnum valueOf(int value) {
		// Any code other than 2, including 0 or an unknown value, gives CONTACT, so lookup never
		// yields null.
		switch (value) {
		case 2: return DISTANCE;
		case 1: return CONTACT;
		default:
			return CONTACT;
		}
	}

	/**
	 * 取显示描述信息
	 * 
	 * @return
	 */
	public String getDescription() {
		// Only DISTANCE has a case; every other constant falls through to the contact label.
		switch (this) {
		case DISTANCE:
			return "远距离红外线感应刷卡设备";
		}
		return "接触式刷卡话机";
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
	
	/**
	 * Overloads rather than overrides Object.equals; it compares codes and returns false for null.
	 */
	public boolean equals(SchoolSwipeCardModeEnum anObject) {
		if (anObject == null) {
			return false;
		}
		return this.value == anObject.value;
	}
	
	public boolean equals(int value) {
		return this.value == value;
	}

	public int getValue() {
		return this.value;
	}
}
