/*
 * Robolectric tests for screens that no module list reaches, so each test logs in through
 * AppDriver and starts the screen with an explicit intent. Each test waits for the screen's lists
 * to fill from the school server that StandInServers.school() holds, then clicks views and checks
 * both the screen's texts and what the server recorded. The list, text, date and install helpers
 * are static methods of SchoolLifeJobsTest, so changing them there changes these tests too. The
 * tests cover four things: sign-in state changes by the class teacher and by another teacher; the
 * recipe of a chosen week; a student's growth album gaining a text record, a photo record and a
 * video record; and the partner app being started or downloaded.
 */
package net.quatenex.szxy.zjcu.android.activity.schedule;

import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.assertDownloadedAndOffered;
import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.day;
import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.daysFromToday;
import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.install;
import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.pickDate;
import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.row;
import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.texts;
import static net.quatenex.szxy.zjcu.android.activity.schedule.SchoolLifeJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.ElecGrowPhotoActivity;
import net.quatenex.szxy.zjcu.android.activity.RecipeActivity;
import net.quatenex.szxy.zjcu.android.activity.clazz.ElecGrowPhotoDetailActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Electronic sign-in, weekly recipe, growth album (no module list holds them: opened by
 * their intents after logging in) and the partner app branch of the module click.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolExtrasJobsTest
{
    /**
     * Runs after each test, whether it passed or failed, so whatever AppDriver started for that
     * test is stopped before the next one logs in.
     */
    @After
    public void stopServers()
    {
        AppDriver.stop();
    }

    /**
     * Builds the intent from the logged-in main screen, which serves as its Context, and returns
     * the Activity that AppDriver.open starts.
     */
    private static Activity open(Activity from, Class<? extends Activity> screen)
    {
        return AppDriver.open(new Intent(from, screen));
    }

    /**
     * The cast throws ClassCastException when the id names a view that is not a TextView, and the
     * lookup gives null when the screen lacks the id; either way the test fails instead of
     * comparing a wrong value.
     */
    private static String text(Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // electronic sign-in

    @Test
    public void classTeacherChangesAStudentsStateAndTheCountsFollow() throws Exception
    {
        // This login is the class teacher of the class the grid shows, which is what lets the
        // state change below succeed.
        Activity screen = open(AppDriver.login("wangfang", "Wang2024"), ElecSignActivity.class);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.electronicSignGridView);
        // The grid fills after the server replies, so the test waits for exactly two students
        // before reading any text.
        waitForRows(grid, 2);
        // The summary line is filled apart from the grid, so the test also waits for it to be
        // non-empty.
        assertTrue(AppDriver.waitFor(() -> text(screen, R.id.stateText).length() > 0, 5000));
        assertEquals("一年级(1)班", text(screen, R.id.className));
        assertEquals("共2位同学", text(screen, R.id.StuNumText));
        // both swiped in this morning
        assertEquals("2位入校、0位请假、0位缺席", text(screen, R.id.stateText));
        assertEquals("刘小红", row(grid, 1));

        // Row 1 is built fresh through the adapter (null convertView), and its item layout is
        // clicked; no laid-out grid is needed to reach the click handler.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.gridViewItemLayout).performClick();
        // The latest dialog is the state chooser that the click just opened.
        Dialog states = ShadowDialog.getLatestDialog();
        states.findViewById(R.id.holidayLayout).performClick();
        // The success toast appears only after the server has answered, hence the wait of up to 5
        // s.
        assertTrue(AppDriver.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // One student moves from arrived to on leave: 2 in and 0 on leave become 1 in and 1 on
        // leave; absences stay 0.
        assertEquals("1位入校、1位请假、0位缺席", text(screen, R.id.stateText));
        // The server now holds 2 as that student's sign state, so the leave choice reached the
        // server and not only the screen.
        assertEquals(Integer.valueOf(2), StandInServers.school().getData().signStates.get("c1|30002"));
    }

    @Test
    public void aTeacherWhoIsNotTheClassTeacherMayNotChangeStates() throws Exception
    {
        Activity screen = open(AppDriver.login("liqiang", "Li2024"), ElecSignActivity.class);
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.electronicSignGridView);
        waitForRows(grid, 2);
        // The dialog shown before the click is kept, so the identity check below proves that the
        // click opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridViewItemLayout).performClick();
        // No wait comes before this check, so the refusal toast is already present when the click
        // returns.
        assertEquals("修改状态仅限班主任", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    // weekly recipe

    @Test
    public void theRecipeOfTheChosenWeekShows() throws Exception
    {
        Activity screen = open(AppDriver.login("13900000001", "Jia2024"), RecipeActivity.class);
        ListView days = (ListView) screen.findViewById(R.id.contentList);
        // The current week's recipe shows as five day rows.
        waitForRows(days, 5);
        assertTrue(row(days, 0), row(days, 0).contains("牛奶、鸡蛋、花卷"));

        // The right button opens the screen's date picker; choosing a day seven days back loads
        // that week, which has two rows.
        pickDate(screen.findViewById(R.id.rightBtn), daysFromToday(-7));
        waitForRows(days, 2);
        assertTrue(row(days, 0), row(days, 0).contains("豆浆、鸡蛋饼"));
    }

    @Test
    public void aWeekWithoutRecipeShowsTheScreensMessage() throws Exception
    {
        Activity screen = open(AppDriver.login("13900000001", "Jia2024"), RecipeActivity.class);
        ListView days = (ListView) screen.findViewById(R.id.contentList);
        waitForRows(days, 5);
        pickDate(screen.findViewById(R.id.rightBtn), daysFromToday(-14));
        // A week with no recipe leaves the adapter with zero rows, and the screen shows its
        // message layout in their place.
        waitForRows(days, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noMsgLayout).getVisibility());
        assertEquals("本周的食谱没有维护，有问题联系学校管理员噢~", text(screen, R.id.noMsgText));
    }

    // growth album

    /** The texts of the album's records, newest day first, as the detail list shows them. */
    private static List<String> records(ListView days)
    {
        // Each outer row is one day, with its records in a nested list. For example, a day with
        // two records adds two strings that both start with that day's date.
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < days.getAdapter().getCount(); i++)
        {
            View day = days.getAdapter().getView(i, null, days);
            // Rows without the nested list are skipped, so the header and footer add nothing.
            if (day.findViewById(R.id.detialContentList) == null)
            {
                continue; // the list's header and footer
            }
            ListView records = (ListView) day.findViewById(R.id.detialContentList);
            for (int j = 0; j < records.getAdapter().getCount(); j++)
            {
                // The date comes from the day row, not from the record, and the record's own texts
                // follow it, joined by '|'.
                out.add(((TextView) day.findViewById(R.id.timePhoto)).getText() + " " + texts(records.getAdapter().getView(j, null, records)));
            }
        }
        return out;
    }

    @Test
    public void teacherKeepsAStudentsAlbumWithTextPhotosAndAVideo() throws Exception
    {
        // Marks shadowed external storage as mounted before the album opens, so any code that
        // reads Environment's state sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity classes = open(AppDriver.login("wangfang", "Wang2024"), ElecGrowPhotoActivity.class);
        AdapterView<?> students = (AdapterView<?>) classes.findViewById(R.id.electronicPhotoGridView);
        waitForRows(students, 2);
        assertEquals("李小明", row(students, 0));
        students.getAdapter().getView(0, null, students).findViewById(R.id.gridViewItemLayout).performClick();
        // The student's album opens as a new Activity, which AppDriver.next returns within 5 s.
        final Activity album = AppDriver.next(5000);
        assertTrue(album instanceof ElecGrowPhotoDetailActivity);
        assertEquals("李小明", text(album, R.id.title));
        final ListView days = (ListView) album.findViewById(R.id.elecGrowDetailList);
        // Before anything is sent, the album holds one record, dated three days ago.
        assertTrue(AppDriver.waitFor(() -> records(days).size() == 1, 8000));
        assertTrue(records(days).get(0), records(days).get(0).startsWith(day(daysFromToday(-3)) + " ")
                && records(days).get(0).contains("今天在美术课上画了一幅全家福"));

        // a text record
        ((EditText) album.findViewById(R.id.content)).setText("学会了跳绳");
        // Sends the typed text as a record of its own, before any media is added.
        album.findViewById(R.id.sendBtn).performClick();
        // two photos from the album
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File photo1 = new File(dir, "p1.jpg"), photo2 = new File(dir, "p2.png"), video = new File(dir, "v.mp4");
        // The files need only exist with some content for the upload; the bytes mean nothing.
        Files.write(photo1.toPath(), new byte[] { 1, 2, 3 });
        Files.write(photo2.toPath(), new byte[] { 4, 5 });
        Files.write(video.toPath(), new byte[] { 6, 7, 8, 9 });
        // the recording: 96x96, 10 s, its middle frame is the thumbnail
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // Frame times are in microseconds: 5000000 µs is 5 s, the middle of the 10000 ms duration
        // set above.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 5000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        // the tool panel: camera, album, video, smileys
        album.findViewById(R.id.sendBtn3).performClick();
        // The tool panel must be visible before its grid items are clicked.
        assertEquals(View.VISIBLE, album.findViewById(R.id.weixinTool).getVisibility());
        AdapterView<?> tools = (AdapterView<?>) album.findViewById(R.id.weixinToolGridView);
        // Item 1 is the album picker, in the order camera 0, album 1, video 2, smileys 3.
        tools.performItemClick(tools.getAdapter().getView(1, null, tools), 1, 1);
        Intent albumPicker = shadowOf(album).getNextStartedActivityForResult().intent;
        ImageItem a = new ImageItem(), b = new ImageItem();
        a.imagePath = photo1.getPath();
        b.imagePath = photo2.getPath();
        // The result below carries no Intent, so the two chosen photos reach the screen only
        // through this selection list, which must be set first.
        AlbumConfig.setSelList(Arrays.asList(a, b));
        shadowOf(album).receiveResult(albumPicker, Activity.RESULT_OK, null);
        // a video from the recorder
        album.findViewById(R.id.sendBtn3).performClick();
        tools.performItemClick(tools.getAdapter().getView(2, null, tools), 2, 2);
        Intent recorder = shadowOf(album).getNextStartedActivityForResult().intent;
        // The recorder's result hands over the video through the filePath and videoId extras.
        shadowOf(album).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("filePath", video.getPath()).putExtra("videoId", "vid1"));

        final List<JSONObject> kept = StandInServers.school().getData().elecGrows;
        // The old record plus the text, photo and video records make four. The server list keeps
        // the newest first, so index 0 is the video and index 2 is the text.
        assertTrue(AppDriver.waitFor(() -> kept.size() == 4, 8000));
        // The stored text has the sender's role and name appended in brackets.
        assertEquals("学会了跳绳【班主任:王芳】", kept.get(2).getString("content"));
        assertEquals(1, kept.get(1).getInt("type"));
        // A photo record (type 1) keeps both photos in one comma-separated content field; the
        // video record is type 2.
        assertEquals(2, kept.get(1).getString("content").split(",").length);
        assertEquals(2, kept.get(0).getInt("type"));
        // Two uploaded files for the photos and two for the video record are expected under the
        // upload path.
        assertTrue(AppDriver.waitFor(() -> uploads() == 2 + 2, 8000));
        // No toast at all means the uploads raised no message on screen.
        assertNull(ShadowToast.getTextOfLatestToast());

        List<String> shown = records(days);
        assertEquals(shown.toString(), 4, shown.size());
        // The screen also lists newest first: today's video record comes first, and the text
        // record is third.
        assertTrue(shown.get(0).startsWith(day(daysFromToday(0))));
        assertTrue(shown.toString(), shown.get(2).contains("学会了跳绳【班主任:王芳】"));
    }

    /**
     * Counts only the files the server keeps under /files/upload/; files served from other paths,
     * such as /files/apk/, are not counted.
     */
    private static int uploads()
    {
        int n = 0;
        for (String path : StandInServers.school().getData().files.keySet())
        {
            n += path.startsWith("/files/upload/") ? 1 : 0;
        }
        return n;
    }

    // partner app

    /** The module list's click on the 全科测评 module, which no list holds, as the list would deliver it. */
    private static void clickPartnerApp(FrameMainActivity main) throws Exception
    {
        // No row of the list carries this module, so the listener is called directly. It gets a
        // bare View whose tag is the module type, with position and id 0.
        ListView list = SchoolLifeJobsTest.moduleList(main);
        View row = new View(main);
        row.setTag(ModuleType.APP_QKCP);
        list.getOnItemClickListener().onItemClick(list, row, 0, 0);
    }

    @Test
    public void thePartnerAppStartsWhenInstalled() throws Exception
    {
        // The app is installed before login, so the package manager already reports it when the
        // click checks for it.
        install("com.linghong.activity", "com.linghong.activity.MainActivity");
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        clickPartnerApp(main);
        // Robolectric records activities started from any context of the application, so the
        // launch shows up here.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.linghong.activity", started.getComponent().getPackageName());
        assertEquals("com.linghong.activity.MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void withoutThePartnerAppItIsDownloadedFromTheSchoolServer() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        clickPartnerApp(main);
        // Without the package, the click downloads the app's package from the school server and
        // offers it for installing.
        assertDownloadedAndOffered("AllSbuject_Nx_Apk.apk");
    }
}
