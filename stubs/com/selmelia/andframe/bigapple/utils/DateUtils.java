// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date/string conversion in the sortable form "yyyy-MM-dd HH:mm:ss".
 */
public abstract class DateUtils {

    private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

    public static String date2String(Date date) {
        return date2StringBySecond(date);
    }

    public static String date2StringBySecond(Date date) {
        return date == null ? null : new SimpleDateFormat(PATTERN_SECOND).format(date);
    }

    /**
     * Returns null for null or unparsable text.
     */
    public static Date string2DateTime(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(PATTERN_SECOND).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
