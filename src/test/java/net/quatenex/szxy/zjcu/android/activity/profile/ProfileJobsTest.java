/*
 * Covers the jobs of the more menu end to end under Robolectric. Each test logs in through
 * AppDriver, opens a screen from the title bar's popup menu or by intent, acts on it, and then
 * checks the school server's data, the local database and files, or what the screen shows. The
 * helpers more, profile, tapRow and save chain together: more opens a row's screen, profile waits
 * for its list, tapRow starts an editor, and save hands the editor's result back as the system
 * would. sdCard mounts external storage before each test, and tearDown stops the driver, clears
 * the caches and resets ProfileActivity's static portrait flag.
 */
package net.quatenex.szxy.zjcu.android.activity.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.ImageActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.zjcu.android.db.DaoFactory;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.view.SeekBarPreference;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServers;
import standin.school.SchoolData;

/** The more menu's jobs: personal info, photo, version, cache, feedback; settings by intent. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest
{
    @Before
    public void sdCard()
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown()
    {
        AppDriver.stop();
        CacheUtils.clearAll();
        // The flag is static and outlives the activity, so it has to be reset by hand or it
        // carries over into the next test.
        ProfileActivity.updatePortraitFlag = false;
    }

    private static SchoolData.User user(String accountId)
    {
        // Reads the account straight from the server's data, not through the app, so tests can
        // check what a save really stored.
        return StandInServers.school().getData().user(accountId);
    }

    /** Opens the title bar's more menu and taps a row; returns the screen it starts (or null). */
    static Activity more(FrameMainActivity main, int row)
    {
        // The popup is found as the latest one the application shadow has seen; the row's view is
        // built fresh from the adapter and clicked.
        main.findViewById(R.id.rightMoreBtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        list.getAdapter().getView(row, null, list).performClick();
        // Waits up to 10000 ms for a started screen and returns null when the row opens none, as
        // the clear-cache row does.
        return AppDriver.next(10000);
    }

    /** Personal info once its account has come from the server. */
    private static ProfileActivity profile(FrameMainActivity main)
    {
        final ProfileActivity profile = (ProfileActivity) more(main, 1);
        final ListView list = (ListView) profile.findViewById(R.id.profileListView);
        // The list's adapter is set only once the account has come from the server, so a non-null
        // adapter marks the loaded state.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null, 5000));
        return profile;
    }

    /** Taps a row of personal info; returns the editor it starts. */
    private static Activity tapRow(ProfileActivity profile, int row)
    {
        ListView list = (ListView) profile.findViewById(R.id.profileListView);
        // The click goes to the row's btn child, not to the row.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn).performClick();
        return AppDriver.next(10000);
    }

    /** Saves an editor's text and hands its result back to personal info, as the system does. */
    private static boolean save(ProfileActivity profile, final Activity editor, String text)
    {
        AppDriver.type(editor, R.id.contentEditText, text);
        // Counting toasts before the click lets the wait end on either outcome: an OK result, or a
        // new toast that signals refusal.
        final int toasts = ShadowToast.shownToastCount();
        editor.findViewById(R.id.rightBtn).performClick();
        final ShadowActivity shadow = shadowOf(editor);
        AppDriver.waitFor(() -> shadow.getResultCode() == Activity.RESULT_OK || ShadowToast.shownToastCount() > toasts, 5000);
        boolean saved = shadow.getResultCode() == Activity.RESULT_OK;
        if (saved)
        {
            // Robolectric does not pass results between activities, so on success the editor's
            // intent, result code and data are delivered to personal info by hand.
            shadowOf(profile).receiveResult(editor.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        return saved;
    }

    @Test
    public void personalInfoEditsSexAndEmailOnTheServer() throws Exception
    {
        ProfileActivity profile = profile(AppDriver.login("wangfang", "Wang2024"));
        String screen = AppDriver.screen(profile);
        // Each value is matched with a trailing newline, so only a whole field can match.
        assertTrue(screen, screen.contains("wangfang\n") && screen.contains("女\n")
                && screen.contains("wangfang@school.example\n") && screen.contains("13800000001\n"));

        Activity sex = tapRow(profile, 2);
        assertTrue(sex instanceof SubContentActivity);
        assertTrue(save(profile, sex, "男"));
        Activity email = tapRow(profile, 3);
        assertTrue(email instanceof EmailActivity);
        assertTrue(save(profile, email, "wf@mail.example"));
        // The server stores the sex as a number, and the choice saved above gives 1.
        assertEquals(1, user("20001").sex);
        assertEquals("wf@mail.example", user("20001").email);

        // a new start: the process's memory is gone, the app logs in again by itself
        CacheUtils.clearAll();
        // AppDriver.start restarts the app, which logs in again, so the changed values can only
        // have come from the server.
        screen = AppDriver.screen(profile((FrameMainActivity) AppDriver.start()));
        assertTrue(screen, screen.contains("男\n") && screen.contains("wf@mail.example\n"));
    }

    @Test
    public void malformedEmailIsRefused() throws Exception
    {
        ProfileActivity profile = profile(AppDriver.login("wangfang", "Wang2024"));
        Activity email = tapRow(profile, 3);
        // save returns false because a toast appeared instead of an OK result, and the server
        // keeps the old address.
        assertFalse(save(profile, email, "wf@mail"));
        assertEquals("邮件地址格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("wangfang@school.example", user("20001").email);
    }

    /** The intent the screen started last, as the system sees it (null if none). */
    private static Intent started()
    {
        // Robolectric removes the intent from its queue when it returns it, so each call yields
        // the next one started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void photoFromAlbumIsCroppedUploadedAndShown() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        ProfileActivity profile = profile(main);
        // The returned screen is ignored; the test only needs the photo edit panel to become
        // visible.
        tapRow(profile, 0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.editPhotoBg).getVisibility());
        profile.findViewById(R.id.localPicBtn).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the album hands back a picture; the crop app writes the square it was asked for
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        // The album picture is 320 by 240, not square, so a width of 160 later on can only come
        // from the cropped file.
        write(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888), picture);
        // The album's result carries the file's Uri, which has to come back as the data of the
        // crop intent.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = started();
        assertEquals(Uri.fromFile(picture), crop.getData());
        // The crop output path is the EXTRA_OUTPUT Uri that the app put into the crop intent;
        // writing a 160 by 160 picture there does the crop app's part.
        write(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888),
                new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The crop result carries no data intent, so the app has to read the file it named itself.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload is checked on the server: the file is stored under the account's head path,
        // and the user's headIcon URL ends with that path.
        assertTrue(AppDriver.waitFor(() -> "头像已上传".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNotNull(StandInServers.school().getData().files.get("/files/head/20001_60.jpg"));
        assertTrue(user("20001").headIcon.endsWith("/files/head/20001_60.jpg"));

        // tapping the photo shows it large
        ListView list = (ListView) profile.findViewById(R.id.profileListView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rightIcon2).performClick();
        Intent image = started();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        // The extra's fallback here is 0, so reading 2 shows the app set it.
        assertEquals(2, image.getIntExtra("param.show.type", 0));

        // back on the main screen: its icon and the menu's header show the new photo
        profile.finish();
        // The main screen is paused and resumed by reflection so that its resume work runs and
        // picks up the new photo.
        ReflectionHelpers.callInstanceMethod(main, "onPause");
        ReflectionHelpers.callInstanceMethod(main, "onResume");
        final ImageView icon = (ImageView) main.findViewById(R.id.leftIcon);
        // width gives -1 until the icon holds a bitmap, so waiting for 160 shows that the cropped
        // image is displayed and not the 320-wide original.
        assertTrue(AppDriver.waitFor(() -> width(icon) == 160, 5000));
        main.findViewById(R.id.rightMoreBtn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        final ImageView header = (ImageView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.leftIcon);
        assertTrue(AppDriver.waitFor(() -> width(header) == 160, 5000));
    }

    @Test
    public void aUserWithAPhotoSeesItInTheTitleBarOnLogin() throws Exception
    {
        // the account already has its photo on the server
        StandInServers.start();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        StandInServers.school().getData().files.put("/files/head/20001_60.jpg", photo.toByteArray());
        // headIcon is a full URL, made from the server's base URL and the file path.
        user("20001").headIcon = StandInServers.school().getBaseUrl() + "/files/head/20001_60.jpg";

        final ImageView icon = (ImageView) AppDriver.login("wangfang", "Wang2024").findViewById(R.id.leftIcon);
        assertTrue(AppDriver.waitFor(() -> width(icon) == 160, 5000));
    }

    private static int width(ImageView view)
    {
        Drawable d = view.getDrawable();
        // Any drawable that is not a bitmap, or no drawable at all, gives -1, which never equals a
        // real width.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    private static void write(Bitmap bitmap, File file) throws Exception
    {
        // Creates any missing folders, such as those under the crop output path.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void clearCacheRemovesTheUsersChatsAndTheirFiles() throws Exception
    {
        // wangfang (20001) has a conversation with liqiang: a text, a picture and a voice message;
        // zhangmin (20003) has one on the same phone
        new MsgListDaoAdapter().addMsgListIfNotExists(new MsgList("20002", ToType.USER.getValue(), "20001"));
        new MsgDetailDaoAdapter().addDetails(detail("t1", "20001", MsgType.TEXT, "明天见"),
                detail("i1", "20001", MsgType.IMAGE, "i1"), detail("v1", "20001", MsgType.VOICE, "v1"),
                detail("v2", "20003", MsgType.VOICE, "v2"));
        // The picture is saved under the small-image name, which is later checked as i1_small.
        FileUtils.saveDrawableSmall("i1", new byte[] { 1 });
        FileUtils.saveVoice("v1", new byte[] { 1 });
        FileUtils.saveVoice("v2", new byte[] { 1 });

        final FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        assertTrue(page0(main).contains("明天见"));
        // The clear-cache row opens a confirmation dialog rather than a screen, so more returns
        // null.
        assertNull(more(main, 3));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File voice = new File(FileUtils.getVoiceFileName2("v1"));
        // Waits for both the voice file to be deleted and the messages page to drop the text.
        assertTrue(AppDriver.waitFor(() -> !voice.exists() && !page0(main).contains("明天见"), 5000));

        assertFalse(new File(FileUtils.getDrawableFileName("i1_small")).exists());
        assertTrue(new MsgListDaoAdapter().getMsgLists("20001").isEmpty());
        assertTrue(new MsgDetailDaoAdapter().getMsgDetailsByAccountId("20001").isEmpty());
        // The other account's detail and its voice file on the same phone must survive the
        // clearing.
        assertEquals(1, new MsgDetailDaoAdapter().getMsgDetailsByAccountId("20003").size());
        assertTrue(new File(FileUtils.getVoiceFileName2("v2")).exists());
    }

    /** The texts of all rows of the messages page. */
    private static String page0(FrameMainActivity main)
    {
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.vPager);
        StringBuilder out = new StringBuilder();
        for (int p = 0; p < pages.getChildCount(); p++)
        {
            // A page without the content list gives null here, and the loop below then stops at
            // once.
            ListView list = (ListView) pages.getChildAt(p).findViewById(R.id.contentArea);
            ListAdapter adapter = list == null ? null : list.getAdapter();
            // A list with headers wraps its adapter, so the wrapped adapter is taken to reach the
            // ContentAreaAdapter.
            if (adapter instanceof HeaderViewListAdapter)
            {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            for (int i = 0; adapter instanceof ContentAreaAdapter && i < adapter.getCount(); i++)
            {
                // Rows are built fresh from the adapter, so this reads the data the page holds,
                // not only the rows laid out.
                texts(adapter.getView(i, null, list), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out)
    {
        // TextView is checked first, so subclasses such as buttons are read as text, while any
        // other view group is walked depth first.
        if (view instanceof TextView)
        {
            out.append(((TextView) view).getText()).append('\n');
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The text message is dated now and the other types 60000 ms earlier, which makes the text the
     * conversation's last message shown on the page.
     */
    private static MsgDetail detail(String id, String accountId, MsgType type, String content)
    {
        // the text is the latest
        return new MsgDetail(id, accountId, "20002", ToType.USER.getValue(), "20002", false, type.getValue(), content,
                new Date(System.currentTimeMillis() - (type == MsgType.TEXT ? 0 : 60000)), false, true, null);
    }

    @Test
    public void feedbackIsStoredOnTheServer() throws Exception
    {
        final Activity feedback = more(AppDriver.login("wangfang", "Wang2024"), 4);
        AppDriver.type(feedback, R.id.adviceEditText, "希望增加成绩导出");
        feedback.findViewById(R.id.rightBtn).performClick();
        // The prompt becoming visible marks that the server has replied.
        assertTrue(AppDriver.waitFor(() -> feedback.findViewById(R.id.promptText).getVisibility() == View.VISIBLE, 5000));
        List<String[]> advices = StandInServers.school().getData().advices;
        assertEquals(1, advices.size());
        // The server stores each piece of feedback as the user id followed by the text.
        assertArrayEquals(new String[] { "20001", "希望增加成绩导出" }, advices.get(0));
    }

    @Test
    public void feedbackEmptyOrOverTheLimitIsRefused() throws Exception
    {
        final Activity feedback = more(AppDriver.login("wangfang", "Wang2024"), 4);
        feedback.findViewById(R.id.rightBtn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // a Chinese character counts twice: 501 of them are over 1000
        AppDriver.type(feedback, R.id.adviceEditText, repeat("好", 501));
        feedback.findViewById(R.id.rightBtn).performClick();
        assertEquals("内容长度不能超过1000字符(一个汉字两个字符)", ShadowToast.getTextOfLatestToast());
        // A 500 ms pause lets any send that slipped through reach the server before the store is
        // checked empty.
        AppDriver.waitFor(() -> false, 500);
        assertTrue(StandInServers.school().getData().advices.isEmpty());
        // exactly 1000 goes
        AppDriver.type(feedback, R.id.adviceEditText, repeat("好", 500));
        feedback.findViewById(R.id.rightBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> StandInServers.school().getData().advices.size() == 1, 5000));
    }

    private static String repeat(String s, int n)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++)
        {
            b.append(s);
        }
        return b.toString();
    }

    @Test
    public void settingsAreSavedAndShownAgain() throws Exception
    {
        AppDriver.login("wangfang", "Wang2024");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        SettingActivity settings = (SettingActivity) AppDriver.open(intent);
        ListView list = settings.getListView();
        tap(list, 0); // sound: on -> off
        tap(list, 1); // vibration: off -> on
        tap(list, 3); // clean the cache on leaving: off -> on
        tap(list, 2); // the interval's dialog
        SeekBar seekBar = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar);
        // Progress 4 is shown as 5 minutes after reopening, so the stored interval is the progress
        // plus one.
        seekBar.setProgress(4);
        ((SeekBarPreference) settings.findPreference("new_msg_speed")).onStopTrackingTouch(seekBar);
        settings.finish();

        // Reopening with the same intent builds a new screen that reads the stored preferences.
        settings = (SettingActivity) AppDriver.open(intent);
        assertFalse(((CheckBoxPreference) settings.findPreference("new_msg_sound")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("new_msg_shake")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("cache_clean")).isChecked());
        tap(settings.getListView(), 2);
        TextView interval = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView);
        assertEquals("当前检测时间：5分钟", interval.getText().toString());
    }

    private static void tap(ListView list, int position)
    {
        // The row view comes from the adapter, and its position is passed both as the position and
        // as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A condition already true with a zero timeout asks for no real wait; it only puts
        // AppDriver's wait step after each tap.
        AppDriver.waitFor(() -> true, 0);
    }

    @Test
    public void menuTapsAreUploadedInBatchesOfFive() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        final List<JSONObject> stored = StandInServers.school().getData().moduleMinings;
        for (int row = 1; row <= 4; row++)
        {
            more(main, row);
        }
        AppDriver.waitFor(() -> false, 500);
        // Four taps stay in the local table and nothing has reached the server yet.
        assertTrue(stored.isEmpty());
        assertEquals(4, DaoFactory.getMpmoduleminingdao().queryDataCount());

        more(main, 5); // the fifth tap sends all five
        assertTrue(AppDriver.waitFor(() -> stored.size() == 5
                && DaoFactory.getMpmoduleminingdao().queryDataCount() == 0, 5000));
        Set<String> modules = new HashSet<String>();
        for (JSONObject m : stored)
        {
            // Every uploaded record carries the user id with a u prefix.
            assertEquals("u20001", m.getString("userId"));
            modules.add(m.getString("moduleId"));
        }
        // Rows 1 to 5 give five distinct module ids, so no tap was lost or counted twice.
        assertEquals(new HashSet<String>(Arrays.asList("101018", "101019", "101020", "101021", "101022")), modules);
    }

    @Test
    public void versionInfoShowsNameVersionAndNotes() throws Exception
    {
        Activity edition = more(AppDriver.login("wangfang", "Wang2024"), 2);
        String screen = AppDriver.screen(edition);
        // Both the version heading and a line of the release notes must appear on the screen.
        assertTrue(screen, screen.contains("教育云Android版V3.0.8主要更新"));
        assertTrue(screen, screen.contains("信息发布相关功能优化"));
    }
}
