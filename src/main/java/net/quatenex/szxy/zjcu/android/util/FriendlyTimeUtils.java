/*
 * Turns a past moment into a short Chinese label: just now, seconds or minutes ago, today or
 * yesterday with a time, or a date. Each label comes from comparing the moment with the current
 * clock. The formatters are held per thread because SimpleDateFormat is not thread-safe, and they
 * format in the default time zone. A time later than now is shown directly as a yy-MM-dd date. The
 * Date-based methods count local calendar days through localDay, while friendlyTimeByDay divides
 * raw epoch milliseconds.
 */
package net.quatenex.szxy.zjcu.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 多少分钟前等
 */
public abstract class FriendlyTimeUtils {

	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm");
		}
	};

	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yy-MM-dd");
		}
	};
	
	private static final ThreadLocal<SimpleDateFormat> dateFormater3 = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM-dd");
		}
	};
	private final static int SECOND_INTER=1000;
	private final static int MINUTE_INTER=1000*60;
	private final static int HOUR_INTER=1000*60*60;
	private final static int DAY_INTER=1000*60*60*24;

	/**
	 * Adds the zone offset before dividing, so day numbers change at local midnight. Example: at
	 * UTC+8, 16:30 UTC is 00:30 local the next day, and the shift moves it into the next day
	 * number.
	 */
	private static long localDay(long millis) {
		return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_INTER;
	}
	/**
	 * 刚刚，秒前，分钟前，今天，昨天, 以及具体时间
	 * @param date
	 * @return
	 */
	public static String friendlyTime2(Date date){
		if(date == null){
			return "unknown";
		}
		
		String ftime = "";
		Calendar cal = Calendar.getInstance();

		// 未来时间直接显示日期
		if(cal.getTimeInMillis()-date.getTime() < 0){
			return dateFormater2.get().format(date);
		}
		
		// days is the difference between whole local day counts, not elapsed time divided by a
		// day. For example, times 2 minutes apart across a day boundary give days = 1.
		long countDay=localDay(date.getTime());
		int days=(int)(localDay(cal.getTimeInMillis())-(countDay));
		if(days==0){
			// Hours and minutes are compared as whole clock buckets, not as elapsed time. Example:
			// 10:59:00 against a current 11:01:00 gives hours = 1, so the label is "今天  10:59"
			// rather than minutes ago.
			long countHour=date.getTime()/HOUR_INTER;
			int hours=(int)((cal.getTimeInMillis())/HOUR_INTER-(countHour));
			if(hours==0){
				long countMinute=date.getTime()/MINUTE_INTER;
				int minutes=(int)((cal.getTimeInMillis())/MINUTE_INTER-(countMinute));
				if(minutes==0){
					long countSecond=date.getTime()/SECOND_INTER;
					int seconds=(int)((cal.getTimeInMillis())/SECOND_INTER-(countSecond));
					if(seconds==0){
						ftime = "刚刚";
					}
					else{
						ftime = seconds+"秒前";
					}
				}
				else{
					ftime = minutes+"分钟前";
				}
			}
			else{
				ftime="今天" +"  "+ dateFormater.get().format(date);
			}
		}
		else{
			if(days == 1){
				ftime = "昨天" +"  "+ dateFormater.get().format(date);
			}
			else{
				ftime = dateFormater2.get().format(date);
			}
		}
		
		return ftime;
	}
	/**
	 * 今天显示时间，昨天，其余显示日期
	 * @param date
	 * @return
	 */
	public static String friendlyTime(Date date){
		if(date == null){
			return "unknown";
		}
		String ftime = "";
		Calendar cal = Calendar.getInstance();
		
		// 未来时间直接显示日期
		if(cal.getTimeInMillis()-date.getTime() < 0){
			return dateFormater2.get().format(date);
		}
		
		long countDay=localDay(date.getTime());
		int days=(int)(localDay(cal.getTimeInMillis())-(countDay));
		if(days==0){
			ftime = dateFormater.get().format(date);
		}
		else if(days == 1){
			ftime = "昨天";
		} else {
			ftime = dateFormater2.get().format(date);
		}
		return ftime;
	}

	public static String friendlyTime(String date) {
		if (date == null) {
			return "unknown";
		}
		String ftime = "";

		Date atime = DateUtils.string2DateTimeByMinutes(date);

		Calendar cal = Calendar.getInstance();
		
		// 未来时间直接显示日期
		if(cal.getTimeInMillis()-atime.getTime() < 0){
			return dateFormater2.get().format(atime);
		}
		
		long countDay=localDay(atime.getTime());
		int days=(int)(localDay(cal.getTimeInMillis())-(countDay));
	    if(days==0){
				ftime = dateFormater.get().format(atime);
			}
			else if(days == 1){
				ftime = "昨天";
			} else {
				ftime = dateFormater3.get().format(atime) == null ? "" : dateFormater2.get().format(atime);
			}
			return ftime;

	
	}
	// 今天，昨天，其余显示月日
	public static String friendlyTimeByDay(String date) {
		if (date == null) {
			return "unknown";
		}
		String ftime = "";

		Date atime = DateUtils.string2Date(date);

		Date currentDate = DateUtils.string2Date(DateUtils.currentDate2String(),"yyyy-MM-dd");

		// 未来时间直接显示日期
		if(currentDate.getTime()-atime.getTime() < 0){
			return dateFormater2.get().format(atime);
		}

		// Days here divide raw epoch milliseconds with no zone offset, so day boundaries fall at
		// UTC midnight rather than local midnight.
		long countDay=atime.getTime()/DAY_INTER;
		int days=(int)((currentDate.getTime())/DAY_INTER-(countDay));

	    if (days == 0) {
	    	ftime = "今天";
	    } else if (days == 1) {
	    	ftime = "昨天";
	    }  else {
	    	// Older dates show only month and day, with no year.
	    	ftime = dateFormater3.get().format(atime);
	    }
			
	    return ftime;
	}
}
