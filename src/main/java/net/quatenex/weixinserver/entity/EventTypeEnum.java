/*
 * Two paging event kinds, each holding an int code read by getValue.
 */
package net.quatenex.weixinserver.entity;

public enum EventTypeEnum{

	PAGE_UP(1),
	PAGE_DOWN(2)
	;

	private int name;
	private EventTypeEnum(int name) {
		this.name = name;
	}
	
	public int getValue(){
		return name;
	}
}
