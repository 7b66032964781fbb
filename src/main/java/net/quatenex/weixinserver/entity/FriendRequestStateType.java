/*
 * Friend request states stored as int codes 0 to 4, with lookup from a code, Chinese labels from
 * toString, and comparison by code.
 */
package net.quatenex.weixinserver.entity;

public enum FriendRequestStateType {
	
	WAIT4HANDLE(0),//待处理
	SEND(1), //已发送
	NOTIFY(2), //已通知
	AGREE(3), //同意
	DISAGREE(4); //拒绝
	
	private int value;
	
	private FriendRequestStateType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return this.value;
	}

	/**
	 * Code 0 has no case of its own, so it and any unmatched code, e.g. -1 or 9, all reach
	 * WAIT4HANDLE.
	 */
	public static FriendRequestStateType valueOf(int value) {
		switch (value) {
		case 1:
			return SEND;
			case 2:
				return NOTIFY;
			case 3:
				return AGREE;
			case 4:
				return DISAGREE;
		}
		
		return WAIT4HANDLE;
	}
	
	public String toString() {
		String strResult = "待处理";
		
		switch (this) {
			case WAIT4HANDLE:
				strResult = "待处理";
				break;
		case SEND:
			strResult = "已发送";
			break;
		case NOTIFY:
			strResult = "已通知";
			break;
		case AGREE:
			strResult = "同意";
			break;
		case DISAGREE:
			strResult = "拒绝";
			break;
		}
		
		return strResult;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it is picked only when the argument's
	 * static type is FriendRequestStateType; a null argument gives false.
	 */
	public boolean equals(FriendRequestStateType comparedObject) {
		return null != comparedObject && this.value == comparedObject.value;
	}
	
	public boolean equals(int value) {
		return this.value == value;
	}
}
