/*
 * Names the grading scales used when entering exam scores, each with a stored code from 1 to 10.
 * valueOf turns a code into a scale and toString gives the scale's label, so the two together
 * convert between stored codes and display text.
 */
package net.quatenex.szxy.zjcu.android.enums;

/**
 * 此枚举类只针对成绩录入模块
 **/

public enum ExamScoreEnum {
	/** 百分制 */
	FULL100(1),
	/**120分制 */
	 FULL120(2),
	/**150分制 */
	 FULL150(3),
	/** 二级*/
	 FULL2(4),
	 /** 三级*/
	 FULL3(5),
	 /** 五级*/
	 FULL5(6),
	 /** 未知*/
	 FULLUNKOWN(9),
	
	/**60分制 */
	FULL60(7),
	
	/**160分制 */
	FULL160(8),
	/**300分制 */
	FUL300(10);
	
	/**
	 * The constants are not declared in code order (FULLUNKOWN is 9 but declared before FULL60 at
	 * 7), so ordinal() cannot stand in for this code.
	 */
	private int value ; 
	
	private ExamScoreEnum(int value) {
		this.value = value ;
	}
	
	/**
	 * Looks the code up explicitly for that reason; codes outside 1 to 10, such as 0 or 11, give
	 * null.
	 */
	public static ExamScoreEnum valueOf(int value ) {
		switch(value) {
			case 1 : return FULL100 ;
			case 2 : return FULL120 ; 
			case 3 : return FULL150 ; 
			case 4 : return FULL2 ; 
			case 5 : return FULL3 ; 
			case 6 : return FULL5 ; 
			case 9 : return FULLUNKOWN ; 
			case 7 : return FULL60 ; 
			case 8 : return FULL160 ; 
			case 10 :return FUL300 ;
			default : return null ;
		}
	}
	/**
	 * Labels come from a switch on the constant, so a constant with no case here leaves the switch
	 * and gets null from the final return.
	 */
	public String toString() {
		switch(this) {
		case FULL100 : return "百分制";
		case FULL120 : return "120分制";
		case FULL150 : return "150分制";
		case FULL2 : return "二级分制";
		case FULL3 : return "三级分制";
		case FULL5 : return "五级分制";
		case FULLUNKOWN :
		case FULL60 : return "60分制" ;
		case FULL160 : return "160分制";
		case FUL300 : return "300分制";
		}
		return null ;
	}
	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}
}
