/*
 * Gives the paging events up, down and pause the fixed codes 1, 2 and 3, read through getValue.
 */
package net.quatenex.szxy.zjcu.android.enums;

public enum EventTypeEnum {

	/** 上翻页 */
	PAGE_UP(1),
	
	/** 下翻页 */
	PAGE_DOWN(2),
	
	/** 停顿 */
	PAGE_STATIC(3);
	
	private int name;
	
	private EventTypeEnum(int name) {
		this.name = name;
	}
	
	public int getValue() {
		return name;
	}
}
