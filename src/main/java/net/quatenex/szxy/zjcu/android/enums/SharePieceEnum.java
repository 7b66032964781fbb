/*
 * Classifies the pieces of a shared post as text, picture or voice, or as unknown. Each constant
 * supplies its own name and code by overriding the two abstract methods, and the static helpers
 * find a constant or its name by code through a linear scan of values().
 */
package net.quatenex.szxy.zjcu.android.enums;

/**
 * 分享成员分片类型
 * 
 */
public enum SharePieceEnum {
	/**
	 * Each constant is an anonymous subclass, so its code is reached only through getValue(), not
	 * a field; UNKNOWN's code is 0.
	 */
	UNKNOWN() {
		@Override
		public String getNameValue() {
			return "未知";
		}

		@Override
		public int getValue() {
			return 0;
		}
	},
	WORD() {
		@Override
		public String getNameValue() {
			return "文字";
		}

		@Override
		public int getValue() {
			return 1;
		}
	},
	PIC() {
		@Override
		public String getNameValue() {
			return "图片";
		}

		@Override
		public int getValue() {
			return 2;
		}
	},
	VOICE() {
		@Override
		public String getNameValue() {
			return "语音";
		}

		@Override
		public int getValue() {
			return 3;
		}
	};

	private static final String UNKNOWN_TAG = "未知";
	private static final String WORK_TAG = "文字";
	private static final String PIC_TAG = "图片";
	private static final String VOICE_TAG = "语音";

	public abstract String getNameValue();

	public abstract int getValue();

	/**
	 * Scans values() in declaration order and returns the first constant with a matching code;
	 * get(0) returns UNKNOWN, while an unmatched code such as 5 returns null.
	 */
	public static SharePieceEnum get(int value) {
		for (SharePieceEnum spe : SharePieceEnum.values()) {
			if (spe.getValue() == value) {
				return spe;
			}
		}
		return null;
	}

	/**
	 * Same scan as get, but an unmatched code gives an empty string instead of null, while code 0
	 * gives "未知".
	 */
	public static String getNameValue(int value) {
		for (SharePieceEnum spe : SharePieceEnum.values()) {
			if (spe.getValue() == value) {
				return spe.getNameValue();
			}
		}
		return "";
	}
}
