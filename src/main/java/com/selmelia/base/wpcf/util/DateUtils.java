/*
 * Date helpers for minute differences, adding minutes, and parsing a fixed date-time text.
 */
package com.selmelia.base.wpcf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * @return date1与date2相差的分钟数（date1在后为正）
     */
    public static int compareHourAndMinute(Date date1, Date date2) {
        // Integer division truncates toward zero: 90 seconds later gives 1, and 90 seconds earlier
        // gives -1.
        return (int) ((date1.getTime() - date2.getTime()) / 60000L);
    }

    public static Date addMinute(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * 解析"yyyy-MM-dd HH:mm:ss"，格式不对时返回null
     */
    public static Date string2DateTime(String str) {
        if (str == null) {
            return null;
        }
        try {
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // thread-safe. Trailing text after a valid prefix is ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
