/*
 * getValue returns the explicit code, 1 to 3, which does not depend on the order the constants are
 * declared in.
 */
package net.quatenex.szxy.zjcu.android.enums;

/**
 * 电子成长册记录类型
 */
public enum ElecGrowEnum {
	/** 照片 */
	IAMGE(1),

	/** 视频 */
	VIDEO(2),

	/** 文字 */
	TEXT(3);

	private int value;

	private ElecGrowEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
