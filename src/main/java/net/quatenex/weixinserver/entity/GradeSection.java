/*
 * School stages stored as int codes 1 to 5 plus 99, with lookup from a code, the code as text,
 * Chinese descriptions, and comparison by code.
 */
package net.quatenex.weixinserver.entity;

public enum GradeSection 
{
	NURSERY(1), //幼儿园(学前班)
	PRIMARY(2), //小学
	JUNIOR(3), //初中
	JUNIOR_HIGH(4), //高中
	COLLEGE(5), //高校
	OTHER(99); //其它
		
	private int value;
	private GradeSection(int section) {
		this.value = section;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Returns the code as text, e.g. JUNIOR gives "3".
	 */
	public String getStringValue() {
		return String.valueOf(this.value);
	}
	
	/**
	 * Any code with no case, e.g. 0 or 6, returns OTHER, the same as 99.
	 */
	public static GradeSection valueOf(int section) {
		switch (section) {
			case 1:
				return NURSERY;
			case 2:
				return PRIMARY;
			case 3:
				return JUNIOR;
			case 4:
				return JUNIOR_HIGH;
			case 5:
				return COLLEGE;
			case 99:
				return OTHER;
		}
		
		return OTHER;
	}
	
	/**
	 * OTHER has no case here, so it keeps the initial label.
	 */
	public String getDescription() {
		String strResult = "其他";
		
		switch (this) {
		case NURSERY:
			strResult = "幼儿园";
			break;
		case PRIMARY:
			strResult = "小学";
			break;
		case JUNIOR:
			strResult = "初中";
			break;
		case JUNIOR_HIGH:
			strResult = "高中";
			break;
		case COLLEGE:
			strResult = "高校";
			break;
		}
		
		return strResult;
	}
	
	public boolean equals(GradeSection comparedObject) {
		if (null == comparedObject) {
			return false;
		}
		
		return this.value == comparedObject.value;
	}
}
