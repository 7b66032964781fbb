/*
 * Holds one day of a weekly menu: its date, a weekday number and the text for four meals, all of
 * which may be null.
 */
package net.quatenex.szxy.zjcu.android.entity.extend;

import java.util.Date;

/**
 * 每周食谱中的一天
 */
public class WeekRecipe {

	/**
	 * A mutable Date kept and returned by reference, so changing the returned object changes this
	 * entry.
	 */
	private Date date;

	/**
	 * Kept apart from date, and nothing here checks that the two agree.
	 */
	private int weekDay;

	private String breakFast;

	private String lunch;

	private String snack;

	private String dinner;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public String getBreakFast() {
		return breakFast;
	}

	public void setBreakFast(String breakFast) {
		this.breakFast = breakFast;
	}

	public String getLunch() {
		return lunch;
	}

	public void setLunch(String lunch) {
		this.lunch = lunch;
	}

	public String getSnack() {
		return snack;
	}

	public void setSnack(String snack) {
		this.snack = snack;
	}

	public String getDinner() {
		return dinner;
	}

	public void setDinner(String dinner) {
		this.dinner = dinner;
	}

}
