/*
 * Checks LunarUtils on a lunar new year's day and on the day before, where the lunar year changes.
 * It then calls Main's non-public getlunar through reflection. getlunar takes a day offset from
 * today, so the offset is counted from LocalDate.now() to reach the same date whenever the test
 * runs. For example, ten days after that date the offset is -10. Only the month-and-day text,
 * without the year, must come back.
 */
package net.quatenex.szxy.zjcu.android.util;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.quatenex.szxy.zjcu.android.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash's festival backgrounds come from the lunar date that LunarUtils gives. */
@RunWith(RobolectricTestRunner.class)
public class LunarUtilsTest
{
    /** 2024-02-10 was the lunar new year's day: the splash reads it as 一月初一, its spring-festival key. */
    @Test
    public void lunarNewYearsDayGivesTheSpringFestivalKey() throws Exception
    {
        assertEquals("2024年一月初一", new LunarUtils(new GregorianCalendar(2024, Calendar.FEBRUARY, 10)).toString());
        assertEquals("2023年十二月三十", new LunarUtils(new GregorianCalendar(2024, Calendar.FEBRUARY, 9)).toString());

        // getDeclaredMethod plus setAccessible is what reaches a method that is not public.
        Method getlunar = Main.class.getDeclaredMethod("getlunar", int.class);
        getlunar.setAccessible(true);
        int days = (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2024, 2, 10));
        // The activity is only built, not set up, and serves as the receiver of the call.
        assertEquals("一月初一", getlunar.invoke(Robolectric.buildActivity(Main.class).get(), days));
    }
}
