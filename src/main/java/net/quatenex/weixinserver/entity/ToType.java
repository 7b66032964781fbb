/*
 * Maps message targets to int codes, user 1 and group 2, with display labels from toString.
 */
package net.quatenex.weixinserver.entity;

public enum ToType {
	USER(1), GROUP(2);

	private int value;

	private ToType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any code other than 2 maps to USER, so 0 or 99 give USER rather than an error.
	 */
	public static ToType valueOf(int code) {
		switch (code) {
		case 1:
			return USER;
		case 2:
			return GROUP;
		default:
			return USER;
		}

	}

	@Override
	public String toString() {
		switch (this) {
		case GROUP:
			return "群组";
		default:
			return "用户";
		}
	}

	public boolean equals(ToType toType) {
		return toType != null && this.value == toType.value;
	}

	public boolean equals(int toType) {
		return this.value == toType;
	}

}
