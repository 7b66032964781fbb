/*
 * Formats, parses and shifts dates with SimpleDateFormat and Calendar in the device's default time
 * zone. It also builds the relative labels shown in chat and class-share lists.
 */
package net.quatenex.szxy.zjcu.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类。秒精度的读写（date2String、date2StringBySecond、string2DateTime）交给框架的DateUtils，
 * 这样本类与实体中用框架DateUtils写入数据库的时间格式一致。
 */
public abstract class DateUtils {

	private static final String PATTERN_DAY = "yyyy-MM-dd";
	private static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	/**
	 * Indexed by the Calendar day number minus Calendar.SUNDAY, so index 0 is Sunday.
	 */
	private static final String[] WEEK_DAY_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String date2String(Date date) {
		return com.selmelia.andframe.bigapple.utils.DateUtils.date2String(date);
	}

	public static String date2StringBySecond(Date date) {
		return com.selmelia.andframe.bigapple.utils.DateUtils.date2StringBySecond(date);
	}

	public static Date string2DateTime(String str) {
		return com.selmelia.andframe.bigapple.utils.DateUtils.string2DateTime(str);
	}

	public static String date2String(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// A new SimpleDateFormat is made on each call because instances are not thread-safe; a
		// null date gives null instead of throwing.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** yyyy-MM-dd HH:mm */
	public static String date2StringByMinute(Date date) {
		return date2String(date, PATTERN_MINUTE);
	}

	/** yyyy-MM-dd */
	public static String date2StringByDay(Date date) {
		return date2String(date, PATTERN_DAY);
	}

	/** 当前时间，秒精度 */
	public static String currentDate2String() {
		return date2StringBySecond(new Date());
	}

	/** 当前日期 yyyy-MM-dd */
	public static String currentDate2StringByDay() {
		return date2StringByDay(new Date());
	}

	/**
	 * Parses the leading part of str with the pattern; null when it cannot be parsed.
	 */
	public static Date string2Date(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			// Default parsing is lenient, so out-of-range fields roll over; a month of 13 becomes
			// January of the next year.
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			LogUtils.error(e);
			return null;
		}
	}

	/** yyyy-MM-dd */
	public static Date string2Date(String str) {
		return string2Date(str, PATTERN_DAY);
	}

	/** yyyy-MM-dd HH:mm */
	public static Date string2DateTimeByMinutes(String str) {
		return string2Date(str, PATTERN_MINUTE);
	}

	public static Date addDay(Date date, int days) {
		return add(date, Calendar.DATE, days);
	}

	public static Date addMinute(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	public static Date addYear(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		// A null date throws NullPointerException here; Calendar.add carries overflow into larger
		// fields, so adding one day to the 31st moves into the next month.
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/**
	 * 比较两个时间（忽略秒）：date在now之后返回-1，否则返回now比date晚的整天数。
	 */
	public static int compareIgnoreSecond(Date now, Date date) {
		// Dividing each time by one minute first drops seconds and milliseconds, so 10:00:59 and
		// 10:00:01 compare as equal.
		long diff = now.getTime() / ONE_MINUTE - date.getTime() / ONE_MINUTE;
		if (diff < 0) {
			return -1;
		}
		// Counts whole days and truncates: a gap of 2879 minutes is 1 day and 2880 minutes is 2;
		// the same minute gives 0.
		return (int) (diff * ONE_MINUTE / ONE_DAY);
	}

	public static int getYear(Date date) {
		return get(date, Calendar.YEAR);
	}

	/** 1-12 */
	public static int getMonth(Date date) {
		// Calendar.MONTH counts from 0, so 1 is added.
		return get(date, Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	private static int get(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}

	/**
	 * weekDay按Calendar编号：1星期日，2星期一 ... 7星期六
	 */
	public static String getWeekDayName(int weekDay) {
		// Numbers out of range give an empty string instead of an index error; for example, 2
		// gives 星期一.
		if (weekDay < Calendar.SUNDAY || weekDay > Calendar.SATURDAY) {
			return "";
		}
		return WEEK_DAY_NAMES[weekDay - Calendar.SUNDAY];
	}

	/** HH:mm */
	public static String getTimeIgnoreSecond(Date date) {
		return date2String(date, "HH:mm");
	}

	/**
	 * 聊天时间：当天 HH:mm，当年 MM-dd HH:mm，否则 yyyy-MM-dd HH:mm
	 */
	public static String getChatDateString(Date date) {
		if (date == null) {
			return "";
		}
		Date now = new Date();
		// Compares day strings, so "today" means the same calendar day in the default time zone,
		// not the last 24 hours.
		if (date2StringByDay(now).equals(date2StringByDay(date))) {
			return date2String(date, "HH:mm");
		} else if (getYear(now) == getYear(date)) {
			return date2String(date, "MM-dd HH:mm");
		}
		return date2StringByMinute(date);
	}

	/**
	 * 班级圈时间：刚刚、N分钟前、N小时前、昨天，更早显示日期
	 */
	public static String getClassShareTime(Long millis) {
		if (millis == null) {
			return "";
		}
		Date date = new Date(millis);
		long diff = System.currentTimeMillis() - millis;
		// A negative gap, meaning a time in the future, also falls here and shows 刚刚.
		if (diff < ONE_MINUTE) {
			return "刚刚";
		} else if (diff < ONE_HOUR) {
			return diff / ONE_MINUTE + "分钟前";
		} else if (diff < ONE_DAY) {
			// Integer division truncates, so a gap of 119 minutes shows as 1小时前.
			return diff / ONE_HOUR + "小时前";
		} else if (date2StringByDay(addDay(new Date(), -1)).equals(date2StringByDay(date))) {
			return "昨天";
		}
		return date2StringByDay(date);
	}
}
