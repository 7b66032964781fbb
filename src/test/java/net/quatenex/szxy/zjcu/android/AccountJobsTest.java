/*
 * Runs the app's account flows under Robolectric against the servers that StandInServers starts:
 * first start, update offer, password and verify-code login, automatic login on a later start,
 * switching accounts, logging out and changing a password. Each test drives the screens through
 * AppDriver, which follows the activities the app starts, and checks both what the screens show
 * and what the school server's SchoolData recorded, such as login records, bound device ids and
 * stored passwords. A fixed ANDROID_ID is set before each test, and AppDriver.stop after each one
 * waits out the app's background work and shuts the servers, so no result leaks into the next
 * test.
 */
package net.quatenex.szxy.zjcu.android;

import static net.quatenex.szxy.zjcu.android.AppDriver.login;
import static net.quatenex.szxy.zjcu.android.AppDriver.next;
import static net.quatenex.szxy.zjcu.android.AppDriver.screen;
import static net.quatenex.szxy.zjcu.android.AppDriver.type;
import static net.quatenex.szxy.zjcu.android.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import net.quatenex.szxy.zjcu.android.activity.WangJiMiMaActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.login.LoginActivity;
import net.quatenex.szxy.zjcu.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.zjcu.android.activity.user.ChangeAccountActivity;
import net.quatenex.szxy.zjcu.android.activity.user.ModifyPswActivity;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.db.WebsiteConfigDaoAdapter;
import net.quatenex.szxy.zjcu.android.dialog.DownloadApkDialog;
import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zjcu.android.localization.BasicResourse;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.service.UpdateService;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.weixinserver.message.ReadyMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import standin.school.SchoolData;

/** Jobs of issue 6: start, update, log in, switch account, log out, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
    /** The device's id, sent as its IMEI on an account's first login. */
    @Before
    public void deviceId()
    {
        // A fixed value keeps the device id the same in every test.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void stopServers()
    {
        // JUnit runs this even when a test fails, so the servers and the chat client never outlive
        // a test.
        AppDriver.stop();
    }

    private static SchoolData data()
    {
        // This is the live data the school server answers from, so tests both read records from it
        // and change users or versions in it partway through a test.
        return StandInServers.school().getData();
    }

    private static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    private static String accountId()
    {
        // Reads the account the app saved as last logged in, which shows the account that a login
        // or switch actually ended on.
        return ApplicationConfigHelper.getLastLoginedUserInfo(app()).getAccountId();
    }

    private static boolean hasLogined()
    {
        // The flag defaults to false when it was never stored; the cast unboxes, so it expects the
        // preference store to return a Boolean for Types.BOOLEAN.
        return (Boolean) PreferenceModel.instance(app()).getSystemProperties("has_logined.state", false, Types.BOOLEAN);
    }

    private static String title(Activity activity)
    {
        return ((TextView) activity.findViewById(R.id.schoolTitle)).getText().toString();
    }

    /** Taps the row of the main screen's "more" menu that has the label. */
    private static void more(FrameMainActivity main, String label)
    {
        // The popup is taken as the latest one the app opened, so this must run straight after the
        // tap with no other popup in between.
        main.findViewById(R.id.rightMoreBtn).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each row is built from the adapter and the one whose text matches is clicked; a row
            // with no text view is skipped rather than failing.
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.text);
            if (text != null && label.equals(text.getText().toString()))
            {
                row.performClick();
                return;
            }
        }
        // Reaching here means no row matched the label, e.g. the menu lacks that entry for the
        // current user.
        throw new AssertionError("no menu row " + label);
    }

    /** The latest alert that is not a task's progress dialog. */
    private static AlertDialog alert(long millis)
    {
        // A ProgressDialog is itself an AlertDialog, so without the instanceof check the wait
        // could end on a task's spinner instead of the message alert.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog),
                millis);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage().toString();
    }

    // ---------------------------------------------------------------- start

    @Test
    public void firstStartShowsVersionLoadsSiteConfigAndOpensLogin() throws Exception
    {
        StandInServers.start();
        // The launcher shows its version line at once: for versionName 1.0 the screen text must
        // start with the app name followed by " V1.0" and a newline.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertTrue(screen(main), screen(main).startsWith(BasicResourse.getAppName() + " V" + version + "\n"));

        // On a first start with the servers up, Main moves on to the login screen within 15 s and
        // by then has saved the site configuration it fetched.
        assertTrue(next(15000) instanceof LoginActivity);
        // Only the first stored config is checked: its region must be the build's custom edition
        // and its base URL the school server's.
        WebsiteConfig config = new WebsiteConfigDaoAdapter().getAllWebsiteConfigs().get(0);
        assertEquals(ApplicationConfigHelper.getCustomEdition(), config.getRegionId());
        assertEquals(StandInServers.school().getBaseUrl(), config.getEtohUrl());
        assertEquals(1, PreferenceModel.instance(app()).getSystemProperties("szxy.secondaryVersionCode", 0, Types.INTEGER));
    }

    @Test
    public void withoutNetworkStartGoesStraightToLogin() throws Exception
    {
        // AppDriver.start still starts the servers, but with no active network the app fetches no
        // site config, so the config table stays empty.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(AppDriver.start() instanceof LoginActivity);
        assertTrue(new WebsiteConfigDaoAdapter().getAllWebsiteConfigs().isEmpty());
    }

    /** After a login a new start logs in by itself; the device is bound only on the account's first login. */
    @Test
    public void startAfterLoginLogsInByItself() throws Exception
    {
        // The first login binds the device: the server records an imei under account 20001, which
        // the wait confirms before the map is cleared.
        assertNotNull(login("wangfang", "Wang2024"));
        assertTrue(waitFor(() -> data().imeis.containsKey("20001"), 5000));
        // Clearing the map lets the later check tell whether the second start sent the device id
        // again.
        data().imeis.clear();

        // A second Main on the same app data finds the saved login and goes straight to the main
        // screen, skipping the login screen.
        Robolectric.buildActivity(Main.class).setup();
        Activity again = next(15000);
        assertTrue(again instanceof FrameMainActivity);
        assertEquals("城东实验学校", title(again));
        assertEquals("20001", accountId());
        // The pause gives any late device-binding request time to reach the server before the map
        // is checked as still empty.
        Thread.sleep(500);
        assertTrue(data().imeis.isEmpty());
    }

    // ---------------------------------------------------------------- update

    private static void publishVersion2() throws Exception
    {
        String base = StandInServers.school().getBaseUrl();
        // Replaces the version data the server answers with versionCode 2 and a download URL on
        // the same server, then stores a file at that path so the download has something to fetch.
        data().version = "versionCode=2\nversionName=2.0\nsecondaryVersionCode=1\nupdateTime=2025-03-01\n"
                + "downloadUrl=" + base + "/files/apk/szxy.apk\nupdateText=新增班级圈视频\n";
        data().files.put("/files/apk/szxy.apk", "PK-new-version".getBytes("UTF-8"));
    }

    private static DownloadApkDialog updateOffer() throws Exception
    {
        StandInServers.start();
        publishVersion2();
        // Only the status view is kept; the test needs nothing else from this activity once its
        // update thread runs.
        TextView status = (TextView) Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.textViewInit);
        // shown by Main's update thread, which then marks the update as pending and shows this status
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadApkDialog && ShadowDialog.getLatestDialog().isShowing()
                && status.getText().toString().equals("检测到新版本"), 15000));
        return (DownloadApkDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedOnConfirm() throws Exception
    {
        // Marks external storage as mounted before the app checks it; the apk is later read back
        // from Constants.UPDATE_APK_PATH.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadApkDialog dialog = updateOffer();
        // The dialog's fields must show the versionName, update time and update text exactly as
        // publishVersion2 published them.
        assertEquals("2.0", ((TextView) dialog.findViewById(R.id.appVersion)).getText().toString());
        assertEquals("2025-03-01", ((TextView) dialog.findViewById(R.id.appUpdateTime)).getText().toString());
        assertEquals("新增班级圈视频", ((TextView) dialog.findViewById(R.id.versionIntroduce)).getText().toString());

        dialog.findViewById(R.id.update).performClick();
        // Tapping update only queues a start of UpdateService; Robolectric does not run started
        // services by itself, so the test builds the service from that intent.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(StandInServers.school().getBaseUrl() + "/files/apk/szxy.apk", service.getStringExtra("Key_Down_Url"));
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, which begins the
        // download from the URL in Key_Down_Url.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        File apk = new File(Constants.UPDATE_APK_PATH, Constants.APK_NAME);
        Intent[] install = new Intent[1];
        // The install intent is captured through a one-element array because a lambda can only
        // write through an effectively final holder.
        assertTrue(waitFor(() -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        // The file on disk must hold exactly the published bytes, so a partial or wrong download
        // fails here.
        assertEquals("PK-new-version", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));

        // The offer does not halt startup: after the download is handed off, Main still goes on to
        // the login screen.
        assertTrue(next(15000) instanceof LoginActivity);
    }

    @Test
    public void cancelledUpdateGoesOnToLogin() throws Exception
    {
        // Cancel must also lead to login, and no download service may have been queued.
        updateOffer().findViewById(R.id.cancel).performClick();
        assertTrue(next(15000) instanceof LoginActivity);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    // ---------------------------------------------------------------- log in

    /** Also issue 5's done-criterion: from Main through the login screen to the main screen with the school's name. */
    @Test
    public void teacherLogsInToMainScreenWithSchoolName() throws Exception
    {
        // Goes from Main through the login screen; the main screen's title must be the school name
        // that the server returned.
        FrameMainActivity main = login("wangfang", "Wang2024");
        assertNotNull(main);
        assertEquals("城东实验学校", title(main));
        assertTrue(hasLogined());
        // A login record for account 20001 with slot 2 still null is an open record; the log-out
        // test later expects that slot to be filled.
        assertTrue(waitFor(() -> data().loginLogs.values().stream().anyMatch(l -> l[0].equals("20001") && l[2] == null), 5000));
        assertTrue(waitFor(() -> data().imeis.containsKey("20001"), 5000));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception
    {
        // A wrong password yields no main screen; the alert must carry the server's own text, and
        // the logged-in flag stays false.
        assertNull(login("wangfang", "wrong1"));
        assertEquals("用户名或密码错误", message(alert(5000)));
        assertFalse(hasLogined());
    }

    @Test
    public void emptyFieldsAreRefusedOnTheScreen() throws Exception
    {
        LoginActivity login = (LoginActivity) AppDriver.start();
        // With both fields empty the username prompt comes first; only after a username is typed
        // does the password prompt appear.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.usernameEditText, "wangfang");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Half a second with no new screen shows the empty field stopped the login on the device,
        // before any request.
        assertNull(next(500));
    }

    /** From a first start, logs in by the verify code that the server sent; returns the screen that follows. */
    private static Activity loginByCode(String username) throws Exception
    {
        LoginActivity login = (LoginActivity) AppDriver.start();
        // Switches the screen to code mode; the code is then read straight from what the server
        // recorded for that user name, so no message delivery is needed.
        login.findViewById(R.id.loginModeBtn).performClick();
        type(login, R.id.usernameEditText, username);
        login.findViewById(R.id.getVerifyCodeBtn).performClick();
        assertTrue(waitFor(() -> data().verifyCodes.containsKey(username), 5000));
        // The wait above guarantees the map already holds the code when it is typed.
        type(login, R.id.verifyCodeEditText, data().verifyCodes.get(username));
        login.findViewById(R.id.loginBtn).performClick();
        return next(15000);
    }

    @Test
    public void verifyCodeFromServerLogsIn() throws Exception
    {
        assertTrue(loginByCode("zhangmin") instanceof FrameMainActivity);
        assertEquals("20003", accountId());
    }

    /** A code login carries the account's password: no 密码已修改 alert, now or on the next start, which logs in by itself. */
    @Test
    public void verifyCodeLoginStaysLoggedInAndNextStartLogsIn() throws Exception
    {
        assertTrue(loginByCode("zhangmin") instanceof FrameMainActivity);
        // A second start on the same data must log in by itself; the wait then watches 3 s for any
        // non-progress alert, and finding one fails the test.
        Robolectric.buildActivity(Main.class).setup();
        assertTrue(next(15000) instanceof FrameMainActivity);
        assertFalse(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)),
                3000));
    }

    @Test
    public void sharedUserNameLogsInAsFirstAccount() throws Exception
    {
        // This user name also leads to account 40002, as the switch-account test shows; a password
        // login must land on 40001.
        assertNotNull(login("13900000001", "Jia2024"));
        assertEquals("40001", accountId());
    }

    @Test
    public void passwordChangedOnServerSendsBackToLogin() throws Exception
    {
        assertNotNull(login("wangfang", "Wang2024"));
        // Changing the server's password after login makes the credentials the app saved stale for
        // the next start.
        data().user("20001").password = "Other2024";

        Robolectric.buildActivity(Main.class).setup();
        // The next start still reaches the main screen first; the alert comes afterwards, and
        // confirming it returns to login and clears the logged-in flag.
        assertTrue(next(15000) instanceof FrameMainActivity);
        AlertDialog dialog = alert(5000);
        assertEquals("您的密码已修改，请重新登录", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next(5000) instanceof LoginActivity);
        assertFalse(hasLogined());
    }

    // ---------------------------------------------------------------- switch account

    @Test
    public void switchAccountLogsInAsTheTappedAccount() throws Exception
    {
        FrameMainActivity main = login("13900000001", "Jia2024");
        more(main, "切换账号");
        // The account list loads asynchronously, so its adapter is awaited; it must hold one row,
        // the other account, whose name starts with account 40002's name.
        ChangeAccountActivity change = (ChangeAccountActivity) next(5000);
        ListView list = (ListView) change.findViewById(R.id.accountList);
        assertTrue(waitFor(() -> list.getAdapter() != null, 5000));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.accountName)).getText().toString().startsWith(data().user("40002").name));

        // Tapping the row logs in as that account and opens a new main screen with the same
        // school.
        row.performClick();
        Activity other = next(15000);
        assertTrue(other instanceof FrameMainActivity);
        assertEquals("40002", accountId());
        assertEquals("城东实验学校", title(other));
    }

    // ---------------------------------------------------------------- log out

    @Test
    public void logOutClosesRecordAndNextStartShowsLogin() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        // Waits for both a stored login record id and a logged-in chat client, allowing
        // AppDriver.CHAT_LOGIN_MILLIS for the chat client's retry delays.
        assertTrue(waitFor(() -> !PreferenceModel.instance(app()).getSystemProperties("login_logId", "", Types.STRING).equals("")
                && MsgClient.getInstance().isLogined(), AppDriver.CHAT_LOGIN_MILLIS));
        AppDriver.settle(); // the main screen may log the login a second time; the app keeps the last record's id
        // Read only after settle, so it is the id of the final record, which is the one the server
        // must close.
        String logId = (String) PreferenceModel.instance(app()).getSystemProperties("login_logId", "", Types.STRING);

        more(main, "退出登录");
        assertTrue(next(5000) instanceof LoginActivity);
        // Logging out must finish the main screen, not just cover it with the login screen.
        assertTrue(main.isFinishing());
        assertFalse(hasLogined());
        // The server fills slot 2 of that record when the logout reaches it; up to 15 s is allowed
        // for the background request.
        assertTrue(waitFor(() -> data().loginLogs.get(logId)[2] != null, 15000));
        // sendMessage returning false shows the chat client no longer has a connection.
        assertFalse(MsgClient.getInstance().sendMessage(null, new ReadyMessage())); // chat connection closed

        // With the login cleared, a new start must stop at the login screen.
        Robolectric.buildActivity(Main.class).setup();
        assertTrue(next(15000) instanceof LoginActivity);
    }

    // ---------------------------------------------------------------- change password

    private static ModifyPswActivity passwordScreen(String user, String password) throws Exception
    {
        // Reaches the password screen through the more menu, the profile screen and its password
        // button, each taken as the next started activity.
        more(login(user, password), "个人信息");
        ProfileActivity profile = (ProfileActivity) next(5000);
        profile.findViewById(R.id.btnPassword).performClick();
        return (ModifyPswActivity) next(5000);
    }

    private static void save(ModifyPswActivity screen, String old, String new1, String new2)
    {
        type(screen, R.id.oldPswEditText, old);
        type(screen, R.id.newPsw1EditText, new1);
        type(screen, R.id.newPsw2EditText, new2);
        // All three fields are set before the tap, so each call replaces any text left from an
        // earlier save.
        screen.findViewById(R.id.rightBtn).performClick();
    }

    @Test
    public void changedPasswordLogsInAndOldOneFails() throws Exception
    {
        ModifyPswActivity screen = passwordScreen("liqiang", "Li2024");
        save(screen, "Li2024", "Qiang2025", "Qiang2025");
        // The prompt view turning visible is taken as success, after which the server must hold
        // the new password.
        assertTrue(waitFor(() -> screen.findViewById(R.id.promptText).getVisibility() == View.VISIBLE, 5000));
        assertEquals("Qiang2025", data().user("20002").password);

        // The login screen is opened directly, leaving the earlier main screen alive behind it.
        LoginActivity login = (LoginActivity) AppDriver.open(new Intent(app(), LoginActivity.class));
        type(login, R.id.usernameEditText, "liqiang");
        type(login, R.id.passwordEditText, "Li2024");
        login.findViewById(R.id.loginBtn).performClick();
        // the main screen left behind may alert too (its password is no longer the server's)
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(
                d -> d instanceof AlertDialog && "用户名或密码错误".equals(message((AlertDialog) d))), 5000));
        // Only the password is retyped; the user name is still in its field.
        type(login, R.id.passwordEditText, "Qiang2025");
        login.findViewById(R.id.loginBtn).performClick();
        assertTrue(next(15000) instanceof FrameMainActivity);
    }

    @Test
    public void mismatchedOrTooSimplePasswordIsRefusedOnTheScreen() throws Exception
    {
        ModifyPswActivity screen = passwordScreen("liqiang", "Li2024");
        // Each case breaks one rule: first the two new passwords differ, then they match but
        // contain no digits.
        save(screen, "Li2024", "Qiang2025", "Qiang2026");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        save(screen, "Li2024", "qiangqiang", "qiangqiang");
        assertEquals("密码设置过于简单,必须为字母数字的组合", ShadowToast.getTextOfLatestToast());
        // The pause lets any request that did go out reach the server before the password is
        // checked as unchanged.
        Thread.sleep(300);
        assertEquals("Li2024", data().user("20002").password);
    }

    // ---------------------------------------------------------------- forgotten password (no caller)

    @Test
    public void forgottenPasswordScreenOpensByItsIntent()
    {
        // The screen only has to open and show its retrieve-password text.
        Activity screen = AppDriver.open(new Intent(app(), WangJiMiMaActivity.class));
        assertTrue(screen(screen).contains("取回密码"));
    }
}
