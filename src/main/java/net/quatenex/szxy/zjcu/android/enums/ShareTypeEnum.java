/*
 * Codes share actions as share 1, comment 2 and like 3, with -1 for anything else, and gives each
 * a display text.
 */
package net.quatenex.szxy.zjcu.android.enums;

/**
 * 分享类型
 *
 */
public enum ShareTypeEnum {
	/** 分享  */
	SHARE(1),
	/** 评论 */
	COMMENT(2),
	/** 赞 */
	PARISE(3),
	/**未知 */
	UNKNOWN(-1),
	;
	
	private int value;
	
	private ShareTypeEnum(int value) {
		this.value = value;
	}
	
	/**
	 * Unlisted codes, including 0 and -1, return UNKNOWN, never null.
	 */
	public static ShareTypeEnum valueOf(int value) {
		switch (value) {
		case 1: return SHARE;
		case 2: return COMMENT;
		case 3: return PARISE;
		default:
			return UNKNOWN;
		}
	}

	public int getValue() {
		return value;
	}
	
	public String getDescription() {
		return this.toString();
	}
	
	@Override
	public String toString() {
		// Switches on the stored code, so UNKNOWN reaches the default and shows "未知";
		// getDescription returns the same text.
		switch (this.value) {
		case 1: return "分享";
		case 2: return "评论";
		case 3: return "赞";
		default:
			return "未知";
		}
	}
	
	
}
