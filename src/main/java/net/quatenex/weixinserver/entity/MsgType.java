/*
 * Message kinds stored as int codes 1 to 5 and 8, with lookup from a code, a Chinese label from
 * toString, an upper-case name from getDescription, and comparison by code.
 */
package net.quatenex.weixinserver.entity;

public enum MsgType {
	
	TEXT(1),
	IMAGE(2),
	VOICE(3),
	VIDEO(4),
	FILE(5),
	BLESS(8);// 祝福红包

	private int value;
	
	private MsgType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}

	/**
	 * Codes 6 and 7, like any other unmatched value, fall back to TEXT, e.g. valueOf(6) returns
	 * TEXT.
	 */
	public static MsgType valueOf(int type) {
		switch (type) {
		case 1:
			return TEXT;
			case 2:
				return IMAGE;
			case 3:
				return VOICE;
			case 4:
				return VIDEO;
			case 5:
				return FILE;
			case 8:
				return BLESS;
		}
		
		return TEXT;
	}
	
	public String toString() {
		String strResult = "文字";
		
		switch (this) {
		case TEXT:
			strResult = "文字";
			break;
		case IMAGE:
			strResult = "图片";
			break;
		case VOICE:
			strResult = "语音";
			break;
		case VIDEO:
			strResult = "视频";
			break;
		case FILE:
			strResult = "文件";
			break;
		case BLESS:
			strResult = "祝福红包";
			break;
		}
		
		return strResult;
	}
	
	/**
	 * Each label matches the constant's own name, e.g. BLESS gives "BLESS".
	 */
	public String getDescription() {
		String strResult = "TEXT";
		
		switch (this) {
		case TEXT:
			strResult = "TEXT";
			break;
		case IMAGE:
			strResult = "IMAGE";
			break;
		case VOICE:
			strResult = "VOICE";
			break;
		case VIDEO:
			strResult = "VIDEO";
			break;
		case FILE:
			strResult = "FILE";
			break;
		case BLESS:
			strResult = "BLESS";
			break;
		}
		
		return strResult;
	}

	/**
	 * Overloads equals instead of overriding it, so it is picked only when the argument's static
	 * type is MsgType; a null argument returns false.
	 */
	public boolean equals(MsgType comparedObject) {
		return null != comparedObject && this.value == comparedObject.value;
	}

	public boolean equals(int value) {
		return this.value == value;
	}
	
}
