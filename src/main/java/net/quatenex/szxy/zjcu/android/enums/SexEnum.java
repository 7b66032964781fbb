/*
 * Maps sex codes 1, 2 and 0 to male, female and unknown, with lookup from a code, a display name
 * and a check for valid codes.
 */
package net.quatenex.szxy.zjcu.android.enums;

import java.io.Serializable;

public enum SexEnum implements Serializable {
	MALE(1), // 男
	FEMALE(2), // 女
	UNKOWN(0); // 未知
	
	private int value;
	
	private SexEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Decimal text of the code, for example "2" for FEMALE.
	 */
	public String getStringValue() {
		return String.valueOf(this.value);
	}
	
	/**
	 * Every code other than 1 or 2 gives UNKOWN, so valueOf(7) returns UNKOWN even though
	 * contains(7) is false.
	 */
	public static SexEnum valueOf(int value) {
		switch (value) {
		case 1: return MALE;
		case 2: return FEMALE;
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
		}
		return "未知";
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
	
	public boolean equals(SexEnum anObject) {
		if (anObject == null) {
			return false;
		}
		return this.value == anObject.value;
	}
	
	/**
	 * 
	 * @param sexValue 表示性别的数字
	 * @return 能表示性别的数字返回true。
	 */
	public static boolean contains(int sexValue){
		 if 	(sexValue==0 || sexValue==1 || sexValue ==2){
			 return true;
		 }else{
			 return false;
		 }
	}
	
}
