/*
 * Converts a Gregorian date to a Chinese lunar date by counting whole days from 1900-01-31, the
 * first lunar day of 1900, and walking through LUNAR_INFO. Whole lunar years are subtracted first,
 * then months. A leap month is taken right after the regular month with the same number.
 * monthDays, leapDays and yearDays read the month lengths from the table, and toString formats the
 * result with Chinese month and day names.
 */
package net.quatenex.szxy.zjcu.android.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历（1900-01-31 至 2100 年底）。toString() 形如 "2024年一月初一"、"2024年十一月十五"，
 * 闰月前加"闰"。
 */
public class LunarUtils {

	/**
	 * 1900-2100年每年的农历信息：低4位为闰月月份（0无闰月），第4-15位从高到低依次为1-12月是否大月（30天），
	 * 第16位为闰月是否大月。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
			0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
			0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
			0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
			0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
			0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
			0x0d520,
	};

	private static final String[] MONTH_NAMES = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };

	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	private int year;

	private int month;

	private int day;

	private boolean leap;

	public LunarUtils(Calendar calendar) {
		// Whole days between 1900-01-31 (lunar 1900-01-01) and the calendar's local date.
		Calendar base = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// Both calendars are built in GMT and cleared, so their difference is an exact multiple of
		// ONE_DAY with no time-of-day or daylight-saving shift.
		base.clear();
		base.set(1900, Calendar.JANUARY, 31);
		Calendar date = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		date.clear();
		// Only the year, month and day of the input are used, read in the input calendar's own
		// time zone.
		date.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / ONE_DAY);

		year = 1900;
		// The year < 2100 bound keeps the index inside LUNAR_INFO. Input dates must fall within
		// the range given in the class comment.
		while (year < 2100 && offset >= yearDays(year)) {
			offset -= yearDays(year);
			year++;
		}
		int leapMonth = LUNAR_INFO[year - 1900] & 0xf;
		for (month = 1; month <= 12; month++) {
			int days = monthDays(year, month);
			if (offset < days) {
				leap = false;
				break;
			}
			offset -= days;
			// For example, if a year's leap month is 4, offsets beyond regular month 4 are checked
			// against the leap fourth month before moving on to month 5.
			if (month == leapMonth) {
				days = leapDays(year);
				if (offset < days) {
					leap = true;
					break;
				}
				offset -= days;
			}
		}
		// offset is now zero-based within the month. For example, 1900-01-31 has offset 0 and ends
		// as year 1900, month 1, day 1.
		day = offset + 1;
	}

	private static int monthDays(int year, int month) {
		// Month 1 tests mask 0x8000 and month 12 tests 0x10. A set bit means 30 days, otherwise
		// 29.
		return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	private static int leapDays(int year) {
		// Returns 0 for years with no leap month, so yearDays can always add the result.
		if ((LUNAR_INFO[year - 1900] & 0xf) == 0) {
			return 0;
		}
		return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int yearDays(int year) {
		int sum = leapDays(year);
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(year, m);
		}
		return sum;
	}

	private static String dayName(int day) {
		// The general rule would give 十十 for 10 and 廿十 for 20, hence the special cases. For
		// example, 15 gives DAY_TENS[1] + DAY_UNITS[4] = 十五, and 21 gives 廿一.
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
	}

	@Override
	public String toString() {
		// A leap month gets the prefix 闰, as in 闰四月.
		return year + "年" + (leap ? "闰" : "") + MONTH_NAMES[month - 1] + "月" + dayName(day);
	}
}
