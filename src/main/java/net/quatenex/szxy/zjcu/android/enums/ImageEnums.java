package net.quatenex.szxy.zjcu.android.enums;

/**
 * Tags image kinds with numeric codes: avatar sizes at 11 and 12, image sizes at 21 to 23 and chat
 * sizes at 31 and 32.
 */
public enum ImageEnums {
	TEMP(0), AVATAR(1), IMAGE(2), AVATAR_SMALL(11), AVATAR_BIG(12), IMAGE_S(21), IMAGE_N(22), IMAGE_L(23), CHAT_M(31), CHAT_L(32);
	
	
	private int value;
	
	private ImageEnums(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Any code without a case, including 0 and unknown ones like 5, returns TEMP, so the result is
	 * never null.
	 */
	public static ImageEnums valueOf(int value) {
		switch (value) {
		case 1: return AVATAR;
		case 2: return IMAGE;
		case 11: return AVATAR_SMALL;
		case 12: return AVATAR_BIG;
		case 21: return IMAGE_S;
		case 22: return IMAGE_N;
		case 23: return IMAGE_L;
		case 31: return CHAT_M;
		case 32: return CHAT_L;
		default:
			return TEMP;
		}
	}
}
