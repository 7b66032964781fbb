/*
 * Maps the stored integer codes 1, 2 and 3 to out, in and either direction, and gives each a short
 * display text that toString also returns.
 */
package net.quatenex.szxy.zjcu.android.entity.kaoqin;

/**
 * 
 * 出入类型枚举类，包括进、出、均可
 * 
 */
public enum IoTypeEnum {
	/** 均可 */
	ADAPT(3),
	/** 入 */
	IN(2),
	/** 出 */
	OUT(1);

	private int value;
	
	private IoTypeEnum(int value) {
		this.value = value;
	}

	/**
	 * 取数据库值
	 * @param value
	 * @return
	 */
	public static IoTypeEnum valueOf(int value) {
		// Codes outside 1 to 3 give null rather than a constant, so callers must check the result;
		// this int overload sits beside the built-in valueOf(String).
		switch (value) {
		case 3: return ADAPT;
		case 2: return IN;
		case 1: return OUT;
		default:
			return null;
		}
	}

	/**
	 * 取显示描述信息
	 * 
	 * @return
	 */
	public String getDescription() {
		switch (this) {
		case ADAPT:
			return "均可";
		case IN:
			return "进";
		case OUT:
			return "出";
		}
		return "";
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
	
	/**
	 * These equals methods overload rather than override Object.equals, so they run only when the
	 * argument's static type is IoTypeEnum or int; equals(2) is true for IN.
	 */
	public boolean equals(IoTypeEnum anObject) {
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
