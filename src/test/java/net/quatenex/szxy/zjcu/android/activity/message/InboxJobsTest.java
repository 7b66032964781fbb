/*
 * Drives the messages page, education news, the inboxes, replies and the outbox through
 * Robolectric, end to end. Each test seeds messages into the SchoolData held by StandInServers,
 * logs in through AppDriver and taps to the screen under test. Lists are found by walking the view
 * tree for a wanted adapter type, and rows are read as their visible texts joined by "|". Results
 * are checked on screen and on the server side, through the read and deleted flags on the seeded
 * Msg objects or through box, which fetches an account's inbox or outbox over HTTP as the app
 * does.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.EduNewsActivity;
import net.quatenex.szxy.zjcu.android.activity.NewsContentActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.adapter.ContentAreaAdapter;
import net.quatenex.szxy.zjcu.android.adapter.EtohListViewAdapter;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;
import standin.school.SchoolData;
import standin.school.SchoolData.Msg;

/** The messages page, education news, inbox, reply and outbox, from the start. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest
{
    /**
     * Stops the app first and then clears CacheUtils, so no cached data carries over into the next
     * test.
     */
    @After
    public void stop()
    {
        AppDriver.stop();
        CacheUtils.clearAll();
    }

    // ------------------------------------------------------------ shared helpers (SendJobsTest too)

    static SchoolData data() throws Exception
    {
        // Each call starts the servers first, so seed and data work before any login has happened.
        StandInServers.start();
        return StandInServers.school().getData();
    }

    /** A message as the server stores what the app sends: type, text, sender and receiving accounts. */
    static Msg seed(int type, String content, String sender, String... receivers) throws Exception
    {
        SchoolData d = data();
        List<SchoolData.User> to = new ArrayList<SchoolData.User>();
        for (String r : receivers)
        {
            // Receivers are resolved to SchoolData users by account id, in the order given.
            to.add(d.user(r));
        }
        // For seed(2, "通知1", "20001", "40003"), the title is "类型2", the content "通知1" is passed
        // twice, and the one receiver is 40003. The returned Msg lets tests read its flags later.
        return d.addMessage(type, "类型" + type, content, content, d.user(sender), "收件人", false, to);
    }

    /** The contents that an account's inbox (or outbox) of a type lists, as the app asks for them. */
    static List<String> box(String accountId, int type, boolean inbox) throws Exception
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", accountId);
        params.put("msgType", String.valueOf(type));
        // The request goes to inboxV2.htm or sentMessagesV2.htm with the account id and type as
        // form fields, and the account id is passed again as the third argument. Only the "data"
        // array of the reply is read.
        JSONArray list = new JSONObject(HttpUtils.requestURLPost(StandInServers.school().getBaseUrl()
                + (inbox ? "/android/inboxV2.htm" : "/android/sentMessagesV2.htm"), params, accountId)).getJSONArray("data");
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < list.length(); i++)
        {
            // Only each entry's content is kept, so box("20001", 12, true) returning [谢谢老师] means
            // exactly one such message.
            contents.add(list.getJSONObject(i).getString("content"));
        }
        return contents;
    }

    /** The list on a screen whose adapter is of the given type. */
    static ListView list(Activity screen, Class<?> adapterType)
    {
        // Starting at the decor view covers the whole window, including lists inside pages or tabs
        // of the main screen.
        return find(screen.getWindow().getDecorView(), adapterType);
    }

    private static ListView find(View view, Class<?> adapterType)
    {
        // Matching uses the unwrapped adapter, so a list with header or footer rows is still found
        // by its own adapter's class.
        if (view instanceof ListView && adapterType.isInstance(adapter((ListView) view)))
        {
            return (ListView) view;
        }
        // The instanceof test in the loop condition means a leaf view skips the loop and falls
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            // The search is depth-first in child order and returns the first match, so with two
            // matching lists the earlier child wins.
            ListView found = find(((ViewGroup) view).getChildAt(i), adapterType);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    static ListAdapter adapter(ListView list)
    {
        ListAdapter a = list.getAdapter();
        // Unwrapping drops header and footer rows from getCount. An inbox showing ten messages
        // plus the "更多..." footer counts 10 here but 11 through list.getAdapter().
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The texts a view shows, joined by "|". */
    static String texts(View view)
    {
        // Invisible and gone views add nothing, and neither do their children, so hidden badges
        // and labels don't appear in row text.
        if (view.getVisibility() != View.VISIBLE)
        {
            return "";
        }
        // A TextView adds its text plus "|". A row with an unread badge "1" before the label
        // "班级通知" reads "1|班级通知|…", which is what the unread check matches.
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The rows of a list as the adapter draws them, one string each. */
    static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter(list).getCount(); i++)
        {
            // Each row is built fresh from the adapter, so rows off screen are read as well.
            rows.add(texts(adapter(list).getView(i, null, list)));
        }
        return rows;
    }

    /** The position of the first row of a list that shows the text. */
    static int index(ListView list, String text)
    {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++)
        {
            // The match is by substring, so a text that occurs inside an earlier row wins over an
            // exact match further down.
            if (rows.get(i).contains(text))
            {
                return i;
            }
        }
        // The failure message lists every row, so a wrong label shows what the list held instead.
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** The row view of a list that shows the text, scrolled into sight. */
    static View row(ListView list, String text)
    {
        int at = index(list, text);
        // setSelection counts header rows but index does not, so the header count is added to
        // reach the same row.
        list.setSelection(at + list.getHeaderViewsCount());
        // The condition never holds, so this just lets 50 ms pass before the list's children are
        // read.
        AppDriver.waitFor(() -> false, 50);
        for (int c = 0; c < list.getChildCount(); c++)
        {
            // A row that is a child of the list is preferred, because clicks and touches on it go
            // through the list.
            if (texts(list.getChildAt(c)).contains(text))
            {
                return list.getChildAt(c);
            }
        }
        // If the row never came into sight, a detached row from the adapter is returned instead.
        return adapter(list).getView(at, null, list);
    }

    /** Holds a finger on a row until the long press fires, then lifts it, as a user does. */
    static void longPress(View row)
    {
        long t = SystemClock.uptimeMillis();
        // Sends the touch at (1, 1) inside the row, with down time and event time equal.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Running the main looper past the long-press timeout lets the long-press callback posted
        // on ACTION_DOWN fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the ACTION_UP handling posted, such as a dialog shown after the long
        // press.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the messages page (page 0) and follows the screen it starts. */
    static Activity openRow(FrameMainActivity main, String label)
    {
        ListView page0 = list(main, ContentAreaAdapter.class);
        // The result is not asserted, but if the label never appears, index throws with the rows
        // it did find.
        AppDriver.waitFor(() -> rows(page0).toString().contains(label), 10000);
        // The click goes to the itemLayout inside the row.
        row(page0, label).findViewById(R.id.itemLayout).performClick();
        return AppDriver.next(5000);
    }

    /** Taps a module of the home-school page (page 1) and follows the screen it starts. */
    static Activity openModule(FrameMainActivity main, String label)
    {
        ListView page1 = list(main, EtohListViewAdapter.class);
        // The item click uses the adapter position from index and id 0.
        page1.performItemClick(row(page1, label), index(page1, label), 0);
        return AppDriver.next(5000);
    }

    /** Taps the row with the text in the list of the popup shown last. */
    static void pick(String text)
    {
        // Only the list with id listView inside the most recently shown popup window is searched.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        popup.performItemClick(row(popup, text), index(popup, text), 0);
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm()
    {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits out 100 ms so that the work the button starts has time to begin.
        AppDriver.waitFor(() -> false, 100);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void back(Activity caller, Activity finished)
    {
        assertTrue(finished.isFinishing());
        // The finished screen's intent, result code and result intent are handed to the caller, as
        // the system does on return.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays a list out, as a frame would, once the app's task has done its background work but before the main looper runs on. */
    static void layOutBeforeTheLooper(ListView list)
    {
        // AsyncTask's shared executor is cast so its count of completed tasks can be read.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        int count = adapter(list).getCount();
        // Spins until the row count changes, a background task finishes, or 5 s pass, whichever
        // comes first. Only the main looper is held back.
        for (long end = System.currentTimeMillis() + 5000;
                adapter(list).getCount() == count && tasks.getCompletedTaskCount() == done && System.currentTimeMillis() < end;)
        {
            Thread.yield();
        }
        // A bottom one pixel lower gives the list new bounds, so the layout is not skipped as
        // unchanged, and rows are laid out as a frame would lay them out.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
    }

    // ------------------------------------------------------------ jobs

    /** The latest home-school message with its unread count, conversations newest first; 删除对话. */
    @Test
    public void messagesPageShowsLatestAndUnreadAndDeletesConversation() throws Exception
    {
        // Flag 0 of the receiver is set for the first notice, so only the second one counts toward
        // the unread number checked further on.
        seed(2, "运动会报名", "20001", "40003").receivers.get("40003")[0] = true;
        seed(2, "明天开家长会", "20001", "40003");
        EtohUser wang = new EtohUser();
        wang.setAccountId("20001");
        wang.setName("王芳");
        EtohUser li = new EtohUser();
        li.setAccountId("20002");
        li.setName("李强");
        // Saving both users locally gives the conversation rows names instead of bare account ids.
        new EtohUserDaoAdapter().addOrModifyEtohUsers(wang, li);
        MsgListDaoAdapter lists = new MsgListDaoAdapter();
        // Each entry gives the other account, how many hours ago the conversation last changed,
        // and the last message text.
        for (String[] c : new String[][] { { "20001", "2", "作业收到了" }, { "20002", "1", "周五见" } })
        {
            MsgList conversation = new MsgList(c[0], ToType.USER.getValue(), "40003");
            // The multiplication is done in long, so 2 hours is 7,200,000 ms; 李强's conversation, 1
            // hour old, is therefore the newer one.
            conversation.setModifyTime(new Date(System.currentTimeMillis() - 3600000 * Long.parseLong(c[1])));
            lists.addMsgListIfNotExists(conversation);
            // Each conversation gets one stored text message, whose id is "m" plus the account,
            // such as m20001.
            new MsgDetailDaoAdapter().addDetails(new MsgDetail("m" + c[0], "40003", c[0], ToType.USER.getValue(), c[0], false,
                    MsgType.TEXT.getValue(), c[2], new Date(), true, false, null));
        }

        FrameMainActivity main = AppDriver.login("13900000002", "Liu2024");
        ListView page0 = list(main, ContentAreaAdapter.class);
        // The notice row previews the newest notice as "sender:content".
        assertTrue(AppDriver.waitFor(() -> rows(page0).toString().contains("王芳:明天开家长会|"), 10000));
        // The row starts with "1|" because only one of the two notices is unread.
        assertTrue(rows(page0).toString(), texts(row(page0, "班级通知")).startsWith("1|"));
        assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.redPoint1).getVisibility() == View.VISIBLE, 5000));
        String all = rows(page0).toString();
        // A position above 0 shows the row exists and is not the first. Coming before 王芳 shows the
        // conversations are ordered newest first.
        assertTrue(all, all.indexOf("李强|周五见") > 0 && all.indexOf("李强|周五见") < all.indexOf("王芳|作业收到了"));

        // A long click on the conversation row opens a list dialog whose first item is 删除对话.
        row(page0, "作业收到了").findViewById(R.id.itemLayout).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除对话", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        assertTrue(AppDriver.waitFor(() -> !rows(page0).toString().contains("作业收到了"), 5000));
        // Once one of the two conversations is deleted, 40003 has one left in the local database.
        assertEquals(1, lists.getMsgLists("40003").size());
    }

    /** A row of the parent's inbox previews what came in, not the parent's own note to the teacher. */
    @Test
    public void contactTeacherRowPreviewsTheRemarkNotOwnNote() throws Exception
    {
        seed(12, "今天上课很认真", "20001", "40003");
        // The parent's own message, type 13, is seeded after the teacher's type 12, so it is the
        // newer of the two.
        seed(13, "孩子明天请假", "40003", "20001");
        FrameMainActivity main = AppDriver.login("13900000002", "Liu2024");
        ListView page0 = list(main, ContentAreaAdapter.class);
        assertTrue(rows(page0).toString(), AppDriver.waitFor(() -> rows(page0).toString().contains("王芳:今天上课很认真|"), 10000));
    }

    /** The 教育新闻 row opens the news list; a tap opens the article. */
    @Test
    public void educationNewsOpensTheArticle() throws Exception
    {
        FrameMainActivity main = AppDriver.login("13900000002", "Liu2024");
        // The cast fails the test if the row opens any other screen.
        EduNewsActivity news = (EduNewsActivity) openRow(main, "教育新闻");
        ListView titles = (ListView) news.findViewById(R.id.contentList);
        assertTrue(AppDriver.waitFor(() -> titles.getAdapter() != null, 5000));
        row(titles, "关于做好冬季安全教育的通知").performClick();
        NewsContentActivity article = (NewsContentActivity) AppDriver.next(5000);
        // The screen text has the title followed by a newline, so the title has to stand as its
        // own text.
        assertTrue(AppDriver.screen(article).contains("关于做好冬季安全教育的通知\n"));
        assertTrue(AppDriver.screen(article).contains("区教育局"));
        // The article body comes from a URL ending in id n2; only that ending is compared, not the
        // base address.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.contentwebView)).getLastLoadedUrl().endsWith("/column/getColumnDetailV3.htm?id=n2"));
    }

    /** 班级通知 inbox, newest first, ten a page then 更多; opening marks read; delete removes it. */
    @Test
    public void inboxPagesMarksReadAndDeletes() throws Exception
    {
        List<Msg> sent = new ArrayList<Msg>();
        for (int i = 1; i <= 11; i++)
        {
            // Eleven notices go to both 40003 and 40001, so read and delete can be checked against
            // one receiver while the other stays unchanged.
            sent.add(seed(2, "通知" + i, "20001", "40003", "40001"));
        }
        // A message of another type and a notice to another account must not appear, so the inbox
        // count stays at 10 and then 11.
        seed(3, "作业1", "20001", "40003");
        seed(2, "别班通知", "20006", "40004");

        FrameMainActivity main = AppDriver.login("13900000002", "Liu2024");
        EtohMsgActivity inbox = (EtohMsgActivity) openRow(main, "班级通知");
        ListView list = (ListView) inbox.findViewById(R.id.contentArea);
        // The first page holds ten messages; the "更多..." footer is not counted because adapter()
        // unwraps the list's adapter.
        assertTrue(AppDriver.waitFor(() -> adapter(list).getCount() == 10, 5000));
        assertTrue(rows(list).get(0).contains("通知11|"));
        // The footer is the last position of the wrapping adapter, one past the ten messages.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("更多...", ((TextView) more).getText().toString());
        more.performClick();
        // Lays the list out once the page load has run, before the main looper delivers its
        // result.
        layOutBeforeTheLooper(list);
        assertTrue(AppDriver.waitFor(() -> adapter(list).getCount() == 11, 5000));
        // The eleventh row, index 10, is the oldest notice, 通知1.
        assertTrue(rows(list).get(10).contains("通知1|"));

        row(list, "通知11").performClick();
        MsgDetailActivity detail = (MsgDetailActivity) AppDriver.next(5000);
        assertTrue(AppDriver.screen(detail).contains("通知11"));
        // sent.get(10) is 通知11, the last one seeded. Opening it sets flag 0 for 40003 only.
        assertTrue(AppDriver.waitFor(() -> sent.get(10).receivers.get("40003")[0], 5000));
        assertFalse(sent.get(10).receivers.get("40001")[0]);

        longPress(row(list, "通知10"));
        // A long press opens a confirmation rather than starting a screen.
        assertNull(shadowOf(inbox).getNextStartedActivity());
        confirm();
        // sent.get(9) is 通知10; the deletion sets its flag 1 for 40003.
        assertTrue(AppDriver.waitFor(() -> sent.get(9).receivers.get("40003")[1], 5000));
        // The count drops from 11 to 10 once the deleted row is removed.
        assertEquals(10, adapter(list).getCount());
        assertFalse(box("40003", 2, true).contains("通知10"));
        // The deletion is per receiver: the server still lists 通知10 for 40001.
        assertTrue(box("40001", 2, true).contains("通知10"));
    }

    /** A parent answers a teacher's remark from its detail screen; the teacher finds the reply. */
    @Test
    public void replyReachesTheSender() throws Exception
    {
        seed(12, "今天上课很认真", "20001", "40003");
        FrameMainActivity main = AppDriver.login("13900000002", "Liu2024");
        EtohMsgActivity inbox = (EtohMsgActivity) openRow(main, "联系教师");
        ListView list = (ListView) inbox.findViewById(R.id.contentArea);
        assertTrue(AppDriver.waitFor(() -> adapter(list).getCount() == 1, 5000));
        row(list, "今天上课很认真").performClick();
        MsgDetailActivity detail = (MsgDetailActivity) AppDriver.next(5000);
        AppDriver.type(detail, R.id.replyEditText, "谢谢老师");
        detail.findViewById(R.id.sendBtn).performClick();
        // Success is shown as text on the detail screen, so the test polls for "回复成功".
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(detail).contains("回复成功"), 5000));
        // The reply appears in the teacher's type-12 inbox and is the only entry there, because
        // the seeded message was sent by 20001, not to it.
        assertEquals("[谢谢老师]", box("20001", 12, true).toString());
    }

    /** Error: an empty reply to a colleague is refused on the screen; a written one reaches the colleague. */
    @Test
    public void emptyReplyIsRefusedColleagueReplyArrives() throws Exception
    {
        seed(11, "下午开会", "20006", "20001");
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        EtohMsgActivity inbox = (EtohMsgActivity) openRow(main, "同事留言");
        ListView list = (ListView) inbox.findViewById(R.id.contentArea);
        assertTrue(AppDriver.waitFor(() -> adapter(list).getCount() == 1, 5000));
        row(list, "下午开会").performClick();
        MsgDetailActivity detail = (MsgDetailActivity) AppDriver.next(5000);
        detail.findViewById(R.id.sendBtn).performClick();
        // The empty field is refused with a toast and no request is sent.
        assertEquals("请先输入回复的内容", toast());
        // Gives any request sent by mistake 300 ms to reach the server before the count is
        // checked.
        AppDriver.waitFor(() -> false, 300);
        // The server still holds only the one message seeded at the start.
        assertEquals(1, data().messages.size());
        AppDriver.type(detail, R.id.replyEditText, "好的");
        detail.findViewById(R.id.sendBtn).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(detail).contains("回复成功"), 5000));
        // The colleague's type-11 inbox now holds just the reply.
        assertEquals("[好的]", box("20006", 11, true).toString());
    }

    /** A teacher's 班级通知 outbox lists what that teacher sent; delete removes one. */
    @Test
    public void outboxListsSentAndDeletes() throws Exception
    {
        Msg first = seed(2, "周一升旗", "20001", "40003");
        seed(2, "周五春游", "20001", "40003");
        seed(2, "别人的通知", "20006", "40004");
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        EtohSentMsgActivity outbox = (EtohSentMsgActivity) openRow(main, "班级通知");
        ListView list = (ListView) outbox.findViewById(R.id.contentArea);
        assertTrue(AppDriver.waitFor(() -> adapter(list).getCount() == 2, 5000));
        // The newest row shows the "收件人" label seeded as the receiver text, and the message by
        // another sender is not listed.
        assertTrue(rows(list).get(0).contains("收件人|"));
        assertTrue(rows(list).get(0).contains("周五春游"));
        row(list, "周一升旗").performLongClick();
        confirm();
        // Deleting from the outbox sets senderDeleted on the server's message instead of removing
        // it from the receivers.
        assertTrue(AppDriver.waitFor(() -> first.senderDeleted, 5000));
        assertEquals("[周五春游]", box("20001", 2, false).toString());
        // The list drops to one row without being reopened.
        assertEquals(1, adapter(list).getCount());
    }

    /** After the teacher sends a new notice, pulling the outbox down shows it on top. */
    @Test
    public void outboxRefreshShowsNewNoticeOnTop() throws Exception
    {
        seed(2, "周一升旗", "20001", "40003");
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        EtohSentMsgActivity outbox = (EtohSentMsgActivity) openRow(main, "班级通知");
        ListView list = (ListView) outbox.findViewById(R.id.contentArea);
        assertTrue(AppDriver.waitFor(() -> adapter(list).getCount() == 1, 5000));
        // This notice is seeded after the outbox has loaded, so only a refresh can show it.
        seed(2, "周五春游", "20001", "40003");
        long t = SystemClock.uptimeMillis();
        // The pull is 200 dp, converted to pixels with the screen density, so at density 2 it is
        // 400 px.
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        // The events go straight to the list's onTouchEvent: down, a drag straight down by the
        // pull distance, then up.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + pull, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
        // Lays the list out once the refresh has loaded, before the main looper delivers it.
        layOutBeforeTheLooper(list);
        // The latest toast is used as the failure message, to show what the app reported if the
        // refresh failed.
        assertTrue(toast(), AppDriver.waitFor(() -> adapter(list).getCount() == 2, 5000));
        assertTrue(rows(list).get(0).contains("周五春游"));
    }
}
