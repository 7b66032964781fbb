/*
 * Robolectric tests for modules that the main screen opens from its page-1 module list, plus
 * static helpers that SchoolExtrasJobsTest also imports. AppDriver.login returns the
 * FrameMainActivity; openModule reaches its private list by reflection, waits for the module's
 * row, clicks it and takes the started screen from AppDriver.next. Tests then wait for adapters to
 * reach an exact row count and compare row texts flattened by texts. Expected dates are built
 * relative to today through daysFromToday and day, because the server's data is dated that way.
 * install and assertDownloadedAndOffered cover the two paths a screen takes for an external app:
 * launching it, or downloading its package.
 */
package net.quatenex.szxy.zjcu.android.activity.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Timetable, attendance statistics, attendance record, video roll-call, exam
 * scores: each reached through page 1's module list of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolLifeJobsTest
{
    /**
     * Runs after each test, whether it passed or failed, so whatever AppDriver started is stopped
     * before the next test.
     */
    @After
    public void stopServers()
    {
        AppDriver.stop();
    }

    /** Page 1's module list of the main screen. */
    static ListView moduleList(FrameMainActivity main) throws Exception
    {
        // Reads the private field by name, so renaming it in FrameMainActivity breaks every test
        // that opens a module.
        Field f = FrameMainActivity.class.getDeclaredField("etohListView");
        f.setAccessible(true);
        return (ListView) f.get(main);
    }

    /** Taps the module's row on page 1 of the main screen; returns the screen it starts. */
    static Activity openModule(FrameMainActivity main, final ModuleType type) throws Exception
    {
        final ListView list = moduleList(main);
        // The one-element array lets the lambda store the position it found while waiting.
        final int[] row = { -1 };
        // The boolean that waitFor returns is ignored here, so that the next line can fail with a
        // message naming the missing module.
        AppDriver.waitFor(() -> (row[0] = position(list, type)) >= 0, 5000);
        assertTrue("no module " + type, row[0] >= 0);
        // Clicks with the row's view fresh from the adapter; both position and id are the row
        // index.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        // Waits up to 5 s for the screen the click starts, and fails the caller's later steps if
        // none comes.
        return AppDriver.next(5000);
    }

    private static int position(ListView list, ModuleType type)
    {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Compares by identity with the tag the adapter put on the row.
            if (adapter.getView(i, null, list).getTag() == type)
            {
                return i;
            }
        }
        // Returns -1 for an empty adapter or when no row matches, which keeps openModule polling
        // until it times out.
        return -1;
    }

    /** The visible texts of a view, top to bottom, joined by '|'. */
    static String texts(View view)
    {
        // For example, a row with a visible subject text and class text gives "subject|class", and
        // a row with no visible text gives "".
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return String.join("|", out);
    }

    private static void collect(View view, List<String> out)
    {
        // Hidden or gone views are skipped together with all their children, so texts only the
        // layout holds don't show up.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Empty texts are left out, so blank fields add no extra '|'.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.add(((TextView) view).getText().toString());
        }
        // Walks the children depth-first in child order, which gives the top-to-bottom order for
        // simple layouts.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of a row of a list or grid, as its adapter builds it. */
    static String row(AdapterView<?> list, int position)
    {
        // Passing null as convertView makes the adapter build a new view, so no recycled view's
        // old state leaks in.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** Waits until the list's adapter holds that many rows. */
    static void waitForRows(final AdapterView<?> list, final int rows)
    {
        // The adapter may be null until the screen sets it. The count must equal rows exactly, not
        // just reach it, within 8 s, and on failure the message names the expected count.
        assertTrue("rows: " + rows, AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 8000));
    }

    static Calendar daysFromToday(int days)
    {
        // Uses the default time zone, and add rolls over months and years: one day back from the
        // first of a month gives the last day of the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    static String day(Calendar c)
    {
        // Gives the zero-padded year-month-day form that the screens show and that expected texts
        // start with.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Taps the view that opens the screen's date picker, sets the day on it and confirms; returns the picker. */
    static DatePickerDialog pickDate(View opener, Calendar day)
    {
        opener.performClick();
        // Runs pending main-thread work so the picker dialog exists before it is read as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is the form updateDate expects, so no conversion is
        // needed.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the screen's date listener and anything it posts, so the caller sees the new date
        // or the refusal toast.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the picker so callers can read the date it kept, for example after the screen
        // clamps it.
        return picker;
    }

    /** Waits for the install screen that UpdateManager starts; checks that it holds the file the stand-in serves. */
    static void assertDownloadedAndOffered(String file) throws Exception
    {
        final Intent[] started = new Intent[1];
        // The download runs in the background, so this polls up to 8 s for the next started
        // activity and keeps it in the array.
        assertTrue(AppDriver.waitFor(
                () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000));
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        // The install screen is asked for with the Android package MIME type.
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        File apk = new File(started[0].getData().getPath());
        assertEquals(file, apk.getName());
        // The downloaded file must hold exactly the bytes that the server serves under /files/apk/
        // for that name.
        assertArrayEquals(StandInServers.school().getData().files.get("/files/apk/" + file), Files.readAllBytes(apk.toPath()));
    }

    /** Makes the external app of that package present on the device, with its launcher screen. */
    static void install(String packageName, String launcher)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package so that lookups by package name find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName component = new ComponentName(packageName, launcher);
        // The launcher component and its MAIN/LAUNCHER filter let the app resolve a launch intent
        // for this package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try
        {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        catch (Exception e)
        {
            // The checked exception from the shadow is rethrown unchecked, so callers need no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    // timetable

    @Test
    public void teacherSeesTheLessonsSheTeachesInTheWeekGrid() throws Exception
    {
        Activity screen = openModule(AppDriver.login("wangfang", "Wang2024"), ModuleType.SCHEDULE);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.scheduleGridview);
        // Eight lessons times five days gives 40 cells. A cell is (section - 1) * 5 + (dayOfWeek -
        // 2), with Calendar's Monday = 2: Tuesday's 2nd lesson is (2 - 1) * 5 + (3 - 2) = 6.
        waitForRows(grid, 40);
        // cell = (section - 1) * 5 + (dayOfWeek - 2): Monday 1st lesson, Tuesday 2nd lesson are her 语文 in 一年级(1)班
        assertEquals("语文|一年级(1)班", row(grid, 0));
        // Cell 6 is Tuesday's 2nd lesson, by the formula above.
        assertEquals("语文|一年级(1)班", row(grid, 6));
        // Monday's 2nd lesson is 数学, taught by 李强
        assertEquals("", row(grid, 5));
    }

    @Test
    public void parentSeesTheClassWeekWithItsTeachers() throws Exception
    {
        Activity screen = openModule(AppDriver.login("13900000003", "Zhou2024"), ModuleType.SCHEDULE);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.scheduleGridview);
        waitForRows(grid, 40);
        // 一年级(2)班: Monday 数学 (李强) then 语文 (孙浩); Tuesday 英语 (张敏)
        assertEquals("数学|李强", row(grid, 0));
        assertEquals("语文|孙浩", row(grid, 5));
        assertEquals("英语|张敏", row(grid, 1));
        // Cell 2 * 5 + 4 = 14 is the 3rd lesson on Friday, which is empty for this class.
        assertEquals("", row(grid, 2 * 5 + 4));
    }

    @Test
    public void eachDayIsAColumnAndEachLessonARow() throws Exception
    {
        Activity screen = openModule(AppDriver.login("wangfang", "Wang2024"), ModuleType.SCHEDULE);
        GridView grid = (GridView) screen.findViewById(R.id.scheduleGridview);
        waitForRows(grid, 40);
        // Tuesday's 2nd lesson, cell 6, shows in the 2nd row under Tuesday, the 2nd column
        assertEquals("语文|一年级(1)班", row(grid, 6));
        // With 5 columns, cell 6 sits in row 6 / 5 + 1 = 2 and column 6 % 5 + 1 = 2.
        assertEquals("row 2, column 2", "row " + (6 / grid.getNumColumns() + 1) + ", column " + (6 % grid.getNumColumns() + 1));
    }

    // attendance statistics

    @Test
    public void classTeacherSeesEachLessonsCountsForTheChosenDay() throws Exception
    {
        Activity screen = openModule(AppDriver.login("wangfang", "Wang2024"), ModuleType.ATTENDANCE_STATISTICS);
        final View classSelect = screen.findViewById(R.id.classSelect);
        // The class selector gets its listener only once the class list has loaded, so waiting for
        // it avoids clicking too early.
        assertTrue(AppDriver.waitFor(() -> classSelect.hasOnClickListeners(), 5000));
        Calendar yesterday = daysFromToday(-1);
        pickDate(screen.findViewById(R.id.dateSelect), yesterday);
        assertEquals(day(yesterday), ((TextView) screen.findViewById(R.id.dateInput)).getText().toString());

        classSelect.performClick();
        // The classes show in a popup window, not a dialog, and Robolectric keeps the latest one
        // on the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView classes = (ListView) popup.getContentView().findViewById(R.id.listView);
        assertEquals("一年级(1)班", row(classes, 0));
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);

        ListView lessons = (ListView) screen.findViewById(R.id.attendanceTeaListView);
        waitForRows(lessons, 2);
        // yesterday 李小明 came and left, 刘小红 swiped no card
        assertEquals("上午到校|迟到|0|未刷卡|1|正常|1|短信已发送|1", row(lessons, 0));
        assertEquals("下午离校|迟到|0|未刷卡|1|正常|1|短信已发送|1", row(lessons, 1));
    }

    @Test
    public void aDayInTheFutureIsRefused() throws Exception
    {
        Activity screen = openModule(AppDriver.login("wangfang", "Wang2024"), ModuleType.ATTENDANCE_STATISTICS);
        pickDate(screen.findViewById(R.id.dateSelect), daysFromToday(1));
        assertEquals("选择的日期不能大于当前日期", ShadowToast.getTextOfLatestToast());
        // After the refusal the date field still holds today.
        assertEquals(day(daysFromToday(0)), ((TextView) screen.findViewById(R.id.dateInput)).getText().toString());
    }

    @Test
    public void aRefusedFutureDayIsNotTheOneCounted() throws Exception
    {
        Activity screen = openModule(AppDriver.login("wangfang", "Wang2024"), ModuleType.ATTENDANCE_STATISTICS);
        final View classSelect = screen.findViewById(R.id.classSelect);
        assertTrue(AppDriver.waitFor(() -> classSelect.hasOnClickListeners(), 5000));
        pickDate(screen.findViewById(R.id.dateSelect), daysFromToday(1));
        classSelect.performClick();
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);
        ListView lessons = (ListView) screen.findViewById(R.id.attendanceTeaListView);
        waitForRows(lessons, 2);
        // today (the day the field keeps) 李小明 came on time, 刘小红 late
        assertEquals("上午到校|迟到|1|未刷卡|0|正常|1|短信已发送|2", row(lessons, 0));
    }

    // attendance record

    @Test
    public void parentSeesTheChildsArrivalsAndDeparturesOfTheMonth() throws Exception
    {
        Activity screen = openModule(AppDriver.login("13900000001", "Jia2024"), ModuleType.ATTENDANCE_SEARCH);
        ListView days = (ListView) screen.findViewById(R.id.parAttendanceListView);
        Calendar yesterday = daysFromToday(-1);
        // On the first of a month, yesterday falls in the month before, so only today's row is
        // listed.
        boolean sameMonth = yesterday.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        waitForRows(days, sameMonth ? 2 : 1);
        assertEquals("李小明|" + day(daysFromToday(0)) + "|07:42:10|正常", row(days, 0));
        if (sameMonth)
        {
            assertEquals("李小明|" + day(yesterday) + "|07:45:40|正常|17:03:12|离校", row(days, 1));
        }
    }

    // video roll-call

    @Test
    public void aSignRecordStartsTheInstalledPlayer() throws Exception
    {
        install("com.newshine.hzeduplayer", "com.newshine.hzeduplayer.ui.MainActivity");
        Activity screen = openModule(AppDriver.login("13900000001", "Jia2024"), ModuleType.VIEW_VIDEO_SIGN);
        ListView days = (ListView) screen.findViewById(R.id.scheduleListView);
        waitForRows(days, 2);
        assertEquals(day(daysFromToday(-1)) + "|07:45:40|已点到|17:03:12|已点到", row(days, 1));

        View today = days.getAdapter().getView(0, null, days);
        ((ViewGroup) today.findViewById(R.id.recorde_layout)).getChildAt(0).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.newshine.hzeduplayer", "com.newshine.hzeduplayer.ui.RecordPlayFullScreenActivity"),
                player.getComponent());
        assertEquals("1001", player.getStringExtra("schoolId"));
        // The sign time gets a ":000" millisecond suffix appended to date and time.
        assertEquals(day(daysFromToday(0)) + " 07:42:10:000", player.getStringExtra("signDate"));
        assertEquals("u40001", player.getStringExtra("accountId"));
        // The player receives the logged-in account's id and password as extras.
        assertEquals("Jia2024", player.getStringExtra("accountPassword"));
        assertEquals("selmelia", player.getStringExtra("partnerFlag"));
    }

    @Test
    public void withoutThePlayerItIsDownloadedFromTheSchoolServer() throws Exception
    {
        Activity screen = openModule(AppDriver.login("13900000001", "Jia2024"), ModuleType.VIEW_VIDEO_SIGN);
        ListView days = (ListView) screen.findViewById(R.id.scheduleListView);
        waitForRows(days, 2);
        ((ViewGroup) days.getAdapter().getView(0, null, days).findViewById(R.id.recorde_layout)).getChildAt(0).performClick();
        // The toast appears at once, before the download finishes.
        assertEquals("正在下载，请稍候...", ShadowToast.getTextOfLatestToast());
        assertDownloadedAndOffered("HzEduPlayer.apk");
    }

    @Test
    public void thePickerGoesBackAtMostSixtyDays() throws Exception
    {
        Activity screen = openModule(AppDriver.login("13900000001", "Jia2024"), ModuleType.VIEW_VIDEO_SIGN);
        ListView days = (ListView) screen.findViewById(R.id.scheduleListView);
        waitForRows(days, 2);
        // Asks for 61 days back; the picker keeps 60 days back instead, and the returned picker is
        // used to read that.
        DatePickerDialog picker = pickDate(screen.findViewById(R.id.rightBtn), daysFromToday(-61));
        Calendar limit = daysFromToday(-60);
        assertEquals(limit.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        assertEquals(limit.get(Calendar.MONTH), picker.getDatePicker().getMonth());
        // that day holds no sign records
        waitForRows(days, 0);
    }

    // exam scores

    @Test
    public void parentSeesTheChildsExamsWithEachSubjectsScore() throws Exception
    {
        Activity screen = openModule(AppDriver.login("13900000001", "Jia2024"), ModuleType.SCORE_SEARCH);
        ListView exams = (ListView) screen.findViewById(R.id.contentList);
        // Three exams plus one trailing row, the 更多... row clicked below, make 3 + 1 rows.
        waitForRows(exams, 3 + 1);
        assertEquals("第一学期期中考试|" + day(daysFromToday(-400)) + "|语文：92（平均88.5） 百分制\n数学：88（平均44） 百分制\n英语：95（平均92.5） 百分制",
                row(exams, 0));
        assertEquals("第三单元测验|" + day(daysFromToday(-60)) + "|数学：100（平均88） 百分制", row(exams, 2));
    }

    @Test
    public void pastYearsFilterTheExamsAndMoreFindsNoOlderOnes() throws Exception
    {
        Activity screen = openModule(AppDriver.login("13900000001", "Jia2024"), ModuleType.SCORE_SEARCH);
        ListView exams = (ListView) screen.findViewById(R.id.contentList);
        waitForRows(exams, 3 + 1);

        screen.findViewById(R.id.rightBtn).performClick();
        ListView years = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        int year = daysFromToday(-400).get(Calendar.YEAR);
        // The year list starts with the current year at index 0, so index is the number of years
        // back. For example, 400 days back is one year back for most of the year, but two years
        // back in the weeks just after New Year.
        int index = Calendar.getInstance().get(Calendar.YEAR) - year;
        assertEquals(year + "-" + (year + 1), row(years, index));
        // The year row's own view is clicked, not the list item.
        years.getAdapter().getView(index, null, years).performClick();
        waitForRows(exams, 1 + 1);
        assertTrue(row(exams, 0).startsWith("第一学期期中考试|"));

        // 更多... asks for exams after the last one loaded: there are none
        exams.getAdapter().getView(exams.getAdapter().getCount() - 1, null, exams).performClick();
        waitForRows(exams, 3 + 1);
    }
}
