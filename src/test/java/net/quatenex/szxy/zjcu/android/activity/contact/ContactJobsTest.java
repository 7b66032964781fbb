/*
 * Drives the contacts and 家校微信 screens through Robolectric as a user would. Each test logs in
 * through AppDriver, taps its way to an address list and waits for it to load. It then reads the
 * rows back as strings and compares them with what that account should see. Chat tests also check
 * the Intent extras of the screen that was started, and what MsgListDaoAdapter, MsgGroupDaoAdapter
 * and MsgGroupMemberDaoAdapter hold afterwards. Every test starts by closing the MsgClient
 * connection and ends with AppDriver.stop.
 */
package net.quatenex.szxy.zjcu.android.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.user.UserDetailActivity;
import net.quatenex.szxy.zjcu.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.weixinserver.entity.ToType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Contacts, start a chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest
{
    /** A chat connection left open elsewhere in this JVM would keep this test's login from connecting. */
    @Before
    public void closeChatConnection()
    {
        MsgClient.getInstance().close();
    }

    /**
     * JUnit runs this after every test, whether it passed or failed, so the next test starts from
     * AppDriver's stopped state.
     */
    @After
    public void stop()
    {
        AppDriver.stop();
    }

    /** The rows a list shows: letter headers as "[L]", people by name. */
    static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<String>();
        // Positions include the letter headers, so an index into the returned list is also an
        // adapter position, which pick relies on.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            // Passing no recycled view asks the adapter for a new row each time, so every position
            // can be read whether or not it is on screen.
            View row = list.getAdapter().getView(i, null, list);
            // A header row is itself a TextView; a person row is a layout whose nameText holds the
            // name. With headers, the list might read "[C], 陈静".
            rows.add(row instanceof TextView ? "[" + ((TextView) row).getText() + "]"
                    : ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        }
        return rows;
    }

    static ListView loadedList(Activity screen)
    {
        final ListView list = (ListView) screen.findViewById(R.id.addressListView);
        // Returns only once an adapter is set and has at least one row; if that has not happened
        // within 10000 ms, the assertion fails the test.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return list;
    }

    /** Taps 家校微信 on page 1 of the main screen; returns the screen it opens. */
    static Activity openSendWeixin(FrameMainActivity main) throws Exception
    {
        // The module list is read by reflection, and setAccessible lets the read through even if
        // the field is not public.
        Field f = FrameMainActivity.class.getDeclaredField("etohListView");
        f.setAccessible(true);
        ListView modules = (ListView) f.get(main);
        for (int i = 0; i < modules.getAdapter().getCount(); i++)
        {
            View row = modules.getAdapter().getView(i, null, modules);
            // Tags are compared with == because enum constants are single instances.
            if (row.getTag() == ModuleType.SEND_WEIXIN)
            {
                // The click goes through the list's item-click path with position i and id i, as a
                // tap on that row would.
                modules.performItemClick(row, i, i);
                return AppDriver.next(5000);
            }
        }
        // Reached only when no row of the module list carries the SEND_WEIXIN tag.
        throw new AssertionError("no 家校微信");
    }

    /** Ticks the people of these names in a picking list. */
    static void pick(ListView list, String... names)
    {
        List<String> rows = rows(list);
        for (String name : names)
        {
            // Each name is looked up in the rows read before the loop, so the ticks must not
            // reorder the list.
            list.getAdapter().getView(rows.indexOf(name), null, list).findViewById(R.id.btn).performClick();
        }
    }

    private static Activity contacts(String user, String password) throws Exception
    {
        // Opening contacts needs a completed login, because the button sits on the main screen
        // that login returns.
        FrameMainActivity main = AppDriver.login(user, password);
        main.findViewById(R.id.contactsBtn).performClick();
        return AppDriver.next(5000);
    }

    @Test
    public void teacherLooksUpAColleagueAndCallsAndTextsThem() throws Exception
    {
        Activity contact = contacts("wangfang", "Wang2024");
        ListView list = loadedList(contact);
        // The teacher's first tab shows one [L] header followed by four names in list order.
        assertEquals("[[L], 李小明, 李建国, 刘小红, 刘美华]", rows(list).toString());

        // the colleagues' tab, ordered by the pinyin first letters; the letter bar jumps to a letter
        ViewGroup tabs = (ViewGroup) contact.findViewById(R.id.txlTabs);
        assertEquals("同事", ((TextView) tabs.getChildAt(1).findViewById(R.id.tabTextView)).getText());
        // Child 1 is the tab whose label was just checked; clicking it reloads the same list view
        // with colleagues.
        tabs.getChildAt(1).performClick();
        assertEquals("[[C], 陈静, [L], 李强, [S], 孙浩, [Z], 张敏, 赵磊]", rows(list).toString());
        View bar = contact.findViewById(R.id.letterSearchBar);
        // The y value is the middle of band 18 of 27 equal bands, counting from 0. With a bar 270
        // px high, that is 270 × 18.5 / 27 = 185 px.
        float y = bar.getHeight() * (18 + 0.5f) / 27; // S
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the letter pop-up and the jump must already happen on the
        // touch going down.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        assertEquals("S", ((TextView) contact.findViewById(R.id.letterShow)).getText());
        // Counting the rows above, [C] is 0, 陈静 1, [L] 2, 李强 3 and [S] 4, so the jump selects the
        // S header itself.
        assertEquals(4, list.getSelectedItemPosition());

        // search by name, then by phone
        AppDriver.type(contact, R.id.keyWord, "张");
        assertEquals("[张敏]", rows(list).toString());
        // A second type replaces the name query, and the phone number leaves a single row, which
        // is the row used below.
        AppDriver.type(contact, R.id.keyWord, "13800000006");
        assertEquals("[孙浩]", rows(list).toString());

        // call and text; the row opens the detail screen with the account and the teacher's groups
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.phoneIcon).performClick();
        // Each getNextStartedActivity call takes the oldest started intent off the queue, so the
        // next call sees the SMS intent, not this call intent.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000006", call.getDataString());
        row.findViewById(R.id.sendSmsIcon).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000006", sms.getDataString());
        row.findViewById(R.id.btn).performClick();
        // The row's button opens the person's detail screen rather than an Intent to another app.
        final Activity detail = AppDriver.next(5000);
        assertTrue(detail instanceof UserDetailActivity);
        // The detail screen fills in after it opens, so the test polls its text for the account
        // name and the group line.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(detail).contains("sunhao")
                && AppDriver.screen(detail).contains("所在教师组：语文教研组"), 10000));
        detail.findViewById(R.id.msgBtn).performClick();
        // The message button starts a screen whose toId is the account id of the person shown.
        assertEquals("20006", AppDriver.next(5000).getIntent().getStringExtra("toId"));
    }

    @Test
    public void startsAChatWithOnePersonAndAGroupWithSeveral() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        // The chat connection has to be logged in before a conversation can be started, so the
        // test waits up to AppDriver.CHAT_LOGIN_MILLIS.
        assertTrue(AppDriver.waitFor(() -> MsgClient.getInstance().isLogined(), AppDriver.CHAT_LOGIN_MILLIS));
        Activity book = openSendWeixin(main);
        ListView list = loadedList(book);

        // A single tick makes the right button start a one-to-one chat, whose toType is USER.
        pick(list, "李建国");
        book.findViewById(R.id.rightBtn).performClick();
        Activity chat = AppDriver.next(5000);
        assertTrue(chat instanceof ChatActivity);
        assertEquals("40001", chat.getIntent().getStringExtra("toId"));
        assertEquals(ToType.USER.getValue(), chat.getIntent().getIntExtra("toType", 0));
        assertEquals("李建国", ((TextView) chat.findViewById(R.id.title)).getText());
        // Starting the chat adds one conversation to account 20001's list in the local database.
        assertEquals(1, new MsgListDaoAdapter().getMsgLists("20001").size());

        // The book is opened again from the main screen, so the second pick starts from an
        // unticked list.
        book = openSendWeixin(main);
        list = loadedList(book);
        // Ticking two people makes the chat a group. Its name is built from the ticked names in
        // the order they were ticked, followed by 等.
        pick(list, "刘美华", "李建国");
        book.findViewById(R.id.rightBtn).performClick();
        // The wait is longer here because the group is set up before the chat screen opens.
        chat = AppDriver.next(10000);
        assertEquals(ToType.GROUP.getValue(), chat.getIntent().getIntExtra("toType", 0));
        String groupId = chat.getIntent().getStringExtra("toId");
        assertEquals("刘美华、李建国等", new MsgGroupDaoAdapter().getGroup(groupId).getName());
        assertEquals("刘美华、李建国等", ((TextView) chat.findViewById(R.id.title)).getText());
        // The members are compared as sets, so only membership counts: the starting account 20001
        // plus both people picked.
        assertEquals(new HashSet<String>(Arrays.asList("20001", "40001", "40003")),
                new HashSet<String>(new MsgGroupMemberDaoAdapter().getMemberAccountIds(groupId)));
        // The group chat adds a second conversation, so the count goes from 1 to 2.
        assertEquals(2, new MsgListDaoAdapter().getMsgLists("20001").size());
    }

    @Test
    public void startingAChatWithNobodyPickedIsRefused() throws Exception
    {
        // Logs in with a phone number as the user name, and opens the book without ticking anyone.
        Activity book = openSendWeixin(AppDriver.login("13900000002", "Liu2024"));
        loadedList(book);
        book.findViewById(R.id.rightBtn).performClick();
        assertEquals("请选择要发起聊天的用户", ShadowToast.getTextOfLatestToast());
        // A null here means no screen was started after the refusal toast.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSearchThatMatchesNobodyShowsTheEmptyList() throws Exception
    {
        // a parent's book: the child's class, teachers shown with their subject
        Activity contact = contacts("13900000002", "Liu2024");
        ListView list = loadedList(contact);
        // In a parent's book a teacher's row shows the subject in phoneText, where other rows show
        // a phone number.
        View teacher = list.getAdapter().getView(rows(list).indexOf("王芳"), null, list);
        assertEquals("语文", ((TextView) teacher.findViewById(R.id.phoneText)).getText());
        AppDriver.type(contact, R.id.keyWord, "不存在的人");
        // An empty result shows the noResult view and makes the list INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, contact.findViewById(R.id.noResult).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }
}
