/*
 * Maps study-mode codes 1, 2, 3 and 9 to constants with Chinese labels.
 */
package net.quatenex.weixinserver.entity;

public enum StudyMode {

	EXTERN(1), // 走读 1
	IN_RESIDENCE(2), // 住校 2
	SLEEP_OVER(3), // 借宿 3
	OTHER(9); // 其他 9

	/**
	 * Package-private, so code in this package can read it without getValue.
	 */
	int value;

	private StudyMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}

	/**
	 * Only 1 to 3 are matched directly; 9 and any other code, such as 0, fall to OTHER.
	 */
	public static StudyMode valueOf(int value) {
		switch (value) {
		case 1:
			return StudyMode.EXTERN;
		case 2:
			return StudyMode.IN_RESIDENCE;
		case 3:
			return StudyMode.SLEEP_OVER;
		default:
			return StudyMode.OTHER;
		}
	}

	public String getDescription() {
		switch (this) {
		case EXTERN:
			return "走读";
		case IN_RESIDENCE:
			return "住校";
		case SLEEP_OVER:
			return "借宿";
		default:
			return "其他";
		}
	}

	/**
	 * Repeats the labels of getDescription, so a label change must be made in both switches.
	 */
	@Override
	public String toString() {
		switch (this) {
		case EXTERN:
			return "走读";
		case IN_RESIDENCE:
			return "住校";
		case SLEEP_OVER:
			return "借宿";
		default:
			return "其他";
		}
	}
}
