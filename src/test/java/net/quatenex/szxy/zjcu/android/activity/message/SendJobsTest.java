/*
 * Drives the app's send screens end to end under Robolectric: each test logs in through AppDriver,
 * opens a module screen from the main frame or by intent, fills its pickers and text, sends, and
 * then checks the success banner and which accounts' inboxes got the message. The helpers shared
 * with InboxJobsTest do the navigation and read the server's stored messages, and the helpers here
 * combine them into sending, picking a template and picking receivers. Many pick lists load in the
 * background, so a test waits for the cached list with loaded before it taps that list's picker.
 */
package net.quatenex.szxy.zjcu.android.activity.message;

import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.back;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.box;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.data;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.index;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.openModule;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.pick;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.row;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.rows;
import static net.quatenex.szxy.zjcu.android.activity.message.InboxJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Sending home-school messages and templates from the page-1 modules, from the start. */
@RunWith(RobolectricTestRunner.class)
public class SendJobsTest
{
    /**
     * Runs after every test. Stopping the driver and then clearing every cache means the next test
     * starts logged out with no list cached, so a later loaded call really waits for a fresh load
     * instead of passing on a leftover entry.
     */
    @After
    public void stop()
    {
        AppDriver.stop();
        CacheUtils.clearAll();
    }

    /** Waits until a list the screen loads in the background is cached under the key. */
    private static void loaded(String cacheKey)
    {
        // The cache key doubles as the assertion message, so a timeout after 5000 ms names the
        // list that never arrived.
        assertTrue(cacheKey, AppDriver.waitFor(() -> CacheUtils.getObjectFromCache(cacheKey) != null, 5000));
    }

    /**
     * Types into the content field and taps the title bar's right button but asserts nothing, so
     * the refusal tests follow it with a toast check and the success tests follow it with sent.
     */
    private static void send(Activity screen, String content)
    {
        AppDriver.type(screen, R.id.contentInput, content);
        screen.findViewById(R.id.rightBtn).performClick();
    }

    /**
     * Success is read from the screen itself: the flag layout must become visible within 5000 ms,
     * and its text must then be the success wording.
     */
    private static void sent(Activity screen)
    {
        assertTrue(AppDriver.waitFor(() -> screen.findViewById(R.id.msgFlagLayout).getVisibility() == View.VISIBLE, 5000));
        assertEquals("发送成功", ((TextView) screen.findViewById(R.id.text)).getText().toString());
    }

    /** Opens the template picker by its button, taps a template twice and hands it back; returns the list shown. */
    private static String template(Activity screen, int button, String template)
    {
        screen.findViewById(button).performClick();
        // AppDriver.next returns the screen the click started, waiting up to 5000 ms; the cast
        // fails the test if the button opened anything but the template picker.
        SelectTemplateActivity picker = (SelectTemplateActivity) AppDriver.next(5000);
        ListView list = (ListView) picker.findViewById(R.id.templateListView);
        // The list fills in the background, so the wait needs both an adapter and a row that
        // contains the wanted template.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && rows(list).toString().contains(template), 5000));
        // The rows are captured before any tap, so the returned text is what the picker offered;
        // savedNoticeBecomesATemplate uses it to check that an unsaved notice is absent.
        String shown = rows(list).toString();
        // The row is tapped twice on purpose; the assertion after back requires the content to
        // equal the template exactly, so a second tap that cleared or doubled the text would fail
        // it.
        for (int i = 0; i < 2; i++)
        {
            list.performItemClick(row(list, template), index(list, template), 0);
        }
        // back hands the picker's result to the sending screen before the content field is read.
        back(screen, picker);
        assertEquals(template, ((TextView) screen.findViewById(R.id.contentInput)).getText().toString());
        return shown;
    }

    /** Opens a receiver picker by its button, ticks the people (on the tab shown) and confirms. */
    private static void receivers(Activity screen, String... names)
    {
        screen.findViewById(R.id.receiverSelect).performClick();
        Activity picker = AppDriver.next(5000);
        ListView list = (ListView) picker.findViewById(R.id.addressListView);
        // Waits for at least one row, so the names looked up below can be found once the list has
        // loaded.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
        for (String name : names)
        {
            // Each person is ticked by the btn inside their row, not by tapping the row itself;
            // row finds the row by its text.
            row(list, name).findViewById(R.id.btn).performClick();
        }
        // Confirming comes first so the picker has its result set when back delivers it and the
        // screen's receiver field is filled.
        picker.findViewById(R.id.confirmBtn).performClick();
        back(screen, picker);
    }

    /** A class teacher picks his class and sends; its parents and students get it, no one else. */
    @Test
    public void classNoticeReachesTheClassOnly() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity notice = openModule(main, "发通知");
        // The teacher's class list must be cached before the class picker opens, so that pick has
        // class rows to choose from.
        loaded("teacher.classnotice.class20001");
        notice.findViewById(R.id.classSelect).performClick();
        pick("一年级(1)班");
        send(notice, "明天下午开家长会");
        sent(notice);
        // The same notice must sit exactly once in each of these four accounts; the numeric
        // argument of box selects the category checked, which is 2 for notices in these tests.
        for (String account : new String[] { "40001", "40003", "30001", "30002" })
        {
            assertEquals(account, "[明天下午开家长会]", box(account, 2, true).toString());
        }
        // Two accounts outside the picked class stay empty, which shows the notice did not go to
        // everyone.
        assertTrue(box("40002", 2, true).isEmpty());
        assertTrue(box("40004", 2, true).isEmpty());
    }

    /** School admin: a grade picks all its classes, which can then be unticked one by one, also after the grade popup opens again. */
    @Test
    public void adminPicksGradesThenClasses() throws Exception
    {
        FrameMainActivity main = AppDriver.login("chenjing", "Chen2024");
        Activity notice = openModule(main, "发通知");
        loaded("teacher.classnotice.grade20005");
        notice.findViewById(R.id.gradeSelect).performClick();
        pick("一年级");
        // Picking a grade fills the class field with every class of that grade, each followed by
        // "; ".
        assertEquals("一年级(1)班; 一年级(2)班; ", ((TextView) notice.findViewById(R.id.classInput)).getText().toString());
        // The grade popup is opened again before the class popup, showing that reopening it does
        // not tick the grade's classes a second time.
        notice.findViewById(R.id.gradeSelect).performClick();
        notice.findViewById(R.id.classSelect).performClick();
        // Picking a class that is already ticked unticks it, which leaves only the first class, so
        // only 40003 below receives the notice.
        pick("一年级(2)班");
        assertEquals("一年级(1)班; ", ((TextView) notice.findViewById(R.id.classInput)).getText().toString());
        send(notice, "一班体检");
        sent(notice);
        assertEquals("[一班体检]", box("40003", 2, true).toString());
        assertTrue(box("40004", 2, true).isEmpty());
        assertTrue(box("40002", 2, true).isEmpty());
    }

    /** Error: no class picked, or no text, is refused on the screen; nothing is sent. */
    @Test
    public void classNoticeWithoutClassOrTextIsRefused() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity notice = openModule(main, "发通知");
        // Sent before any class is chosen, so the class check fires first, and the class list need
        // not be loaded yet.
        send(notice, "没有班级");
        assertEquals("请选择班级", toast());
        loaded("teacher.classnotice.class20001");
        notice.findViewById(R.id.classSelect).performClick();
        pick("一年级(1)班");
        // With a class picked, an empty text reaches the content check instead.
        send(notice, "");
        assertEquals("请输入内容", toast());
        // A condition that never holds turns waitFor into a 300 ms pause, giving any stray request
        // time to reach the server before its store is checked empty.
        AppDriver.waitFor(() -> false, 300);
        assertTrue(data().messages.isEmpty());
    }

    /** Subject and class, a homework template, send; the class's parents find it under 班级作业. */
    @Test
    public void homeworkReachesTheClass() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity homework = openModule(main, "发作业");
        loaded("teacher.homework.subject20001");
        homework.findViewById(R.id.subjectSelect).performClick();
        pick("语文");
        homework.findViewById(R.id.classSelect).performClick();
        pick("一年级(1)班");
        // The template fills the content field, so the test taps send directly and types nothing.
        template(homework, R.id.homeworkTemplateSelect, "完成练习册第10页。");
        homework.findViewById(R.id.rightBtn).performClick();
        sent(homework);
        // Homework is read under category 3; the other class's account stays empty.
        assertEquals("[完成练习册第10页。]", box("40003", 3, true).toString());
        assertTrue(box("40004", 3, true).isEmpty());
    }

    /** A teacher picks a parent and sends a remark (from a template); that parent finds it, another not. */
    @Test
    public void dailyPerformanceReachesTheChosenParent() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity remark = openModule(main, "日常表现");
        receivers(remark, "刘美华");
        // After confirming, the receiver field shows the ticked person's name.
        assertEquals("刘美华", ((TextView) remark.findViewById(R.id.receiverInput)).getText().toString());
        template(remark, R.id.homeworkTemplateSelect, "孩子今天上课很认真，积极回答问题。");
        remark.findViewById(R.id.rightBtn).performClick();
        sent(remark);
        // The receiving parent holds the remark under category 13, another parent holds nothing,
        // and the sending teacher's account 20001 also holds it under 12 when the flag is false.
        assertEquals("[孩子今天上课很认真，积极回答问题。]", box("40003", 13, true).toString());
        assertTrue(box("40001", 13, true).isEmpty());
        assertEquals("[孩子今天上课很认真，积极回答问题。]", box("20001", 12, false).toString());
    }

    /** A parent picks a teacher of the child's class and sends; that teacher finds it under 日常表现. */
    @Test
    public void parentContactsATeacher() throws Exception
    {
        // A parent logs in with a phone number as the account.
        FrameMainActivity main = AppDriver.login("13900000002", "Liu2024");
        Activity contact = openModule(main, "联系教师");
        // The title shows that the module opened its own screen.
        assertEquals("联系教师", ((TextView) contact.findViewById(R.id.title)).getText().toString());
        receivers(contact, "李强");
        send(contact, "孩子数学作业有疑问");
        sent(contact);
        assertEquals("[孩子数学作业有疑问]", box("20002", 12, true).toString());
        assertTrue(box("20001", 12, true).isEmpty());
    }

    /** Exam, class and subject; each parent of the class finds the own child's score under 家校成绩. */
    @Test
    public void scoresReachEachChildsParents() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity score = openModule(main, "发成绩");
        loaded("teacher.score.exam20001");
        score.findViewById(R.id.examNameSelect).performClick();
        pick("第一学期期中考试");
        score.findViewById(R.id.classSelect).performClick();
        pick("一年级(1)班");
        score.findViewById(R.id.subjectSelect).performClick();
        pick("语文");
        score.findViewById(R.id.rightBtn).performClick();
        sent(score);
        // One send gives each parent a different line with the own child's score and the shared
        // class average: (85 + 92) / 2 = 88.5.
        assertEquals("[刘小红 第一学期期中考试：语文85分（班级平均88.5分）]", box("40003", 5, true).toString());
        assertEquals("[李小明 第一学期期中考试：语文92分（班级平均88.5分）]", box("40001", 5, true).toString());
        assertTrue(box("40004", 5, true).isEmpty());
    }

    /** A colleague picked in SelectColleagueActivity finds the message under 同事留言. */
    @Test
    public void colleagueMessageReachesTheColleague() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity message = openModule(main, "同事留言");
        receivers(message, "孙浩");
        // A template is chosen first, but the typed text replaces it, and only the typed text must
        // arrive.
        template(message, R.id.messageTemplateSelect, "今天作业没有按时完成，请家长督促。");
        send(message, "周三教研活动改到下午");
        sent(message);
        assertEquals("[周三教研活动改到下午]", box("20006", 11, true).toString());
        assertTrue(box("20002", 11, true).isEmpty());
    }

    /** Opened by its intent, a class teacher sends a Tibetan SMS to his class; the server stores it. */
    @Test
    public void tibetanSmsToAClass() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        // This screen is opened by an explicit intent, not through a page-1 module.
        Activity sms = AppDriver.open(new Intent(main, SendTibetanSmsActivity.class));
        loaded("teacher.classnotice.class20001");
        sms.findViewById(R.id.classSelect).performClick();
        pick("一年级(1)班");
        send(sms, "བཀྲ་ཤིས་བདེ་ལེགས");
        sent(sms);
        // data().messages holds the server's stored messages in order; the first one is this send
        // and carries the Tibetan SMS type label.
        assertEquals("藏文短信", data().messages.get(0).typeStr);
        assertEquals("[བཀྲ་ཤིས་བདེ་ལེགས]", box("40003", 2, true).toString());
        assertTrue(box("40004", 2, true).isEmpty());
    }

    /** By person: the receivers picked in SelectReceiverActivity come back and get it, no one else. */
    @Test
    public void tibetanSmsToAPerson() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity sms = AppDriver.open(new Intent(main, SendTibetanSmsActivity.class));
        // Switching the send type to by-person makes the receiver picker the way to choose
        // recipients.
        sms.findViewById(R.id.typeSelect).performClick();
        pick("个人发送");
        receivers(sms, "刘美华");
        send(sms, "བཀྲ་ཤིས");
        sent(sms);
        assertEquals("[བཀྲ་ཤིས]", box("40003", 2, true).toString());
        // Only the ticked parent gets it; account 40001 of the same class does not.
        assertTrue(box("40001", 2, true).isEmpty());
    }

    /**
     * School admin: no grade picked is refused; grades are picked in the grade row; the typed signature is sent and kept
     * as the draft's, whose grade stays picked with its classes while every grade is offered again.
     */
    @Test
    public void tibetanSmsByGradeWithTypedSignature() throws Exception
    {
        FrameMainActivity main = AppDriver.login("chenjing", "Chen2024");
        Activity sms = AppDriver.open(new Intent(main, SendTibetanSmsActivity.class));
        loaded("teacher.classnotice.grade20005");
        // With no grade chosen the admin's send is refused, and the grade row must be shown for
        // this account.
        send(sms, "没有年级");
        assertEquals("请选择年级", toast());
        assertTrue(sms.findViewById(R.id.gradeSelect).isShown());
        sms.findViewById(R.id.gradeSelect).performClick();
        pick("一年级");
        AppDriver.type(sms, R.id.signInput, "藏文组");
        send(sms, "བཀྲ་ཤིས");
        sent(sms);
        assertEquals("[བཀྲ་ཤིས]", box("40004", 2, true).toString());
        // Only the in-memory copy of the grade list is dropped, so the reopened screen has to load
        // it again, and loaded waits for that load.
        CacheUtils.clearObjectMemoryCache("teacher.classnotice.grade20005");
        Activity again = AppDriver.open(new Intent(main, SendTibetanSmsActivity.class));
        // The draft's signature is already in place before the grade list has loaded.
        assertEquals("藏文组", ((TextView) again.findViewById(R.id.signInput)).getText().toString());
        loaded("teacher.classnotice.grade20005");
        again.findViewById(R.id.gradeSelect).performClick();
        pick("二年级");
        // Picking the second grade adds it after the draft's first, so both stay ticked.
        assertEquals("一年级; 二年级; ", ((TextView) again.findViewById(R.id.gradeInput)).getText().toString());
        send(again, "ཐེངས་གཉིས");
        sent(again);
        // 40004 now holds both sends, so contains is used; 40002, reached only through the second
        // grade, holds just the second one.
        assertTrue(box("40004", 2, true).contains("ཐེངས་གཉིས"));
        assertEquals("[ཐེངས་གཉིས]", box("40002", 2, true).toString());
    }

    /** Templates: a notice sent with 保存为模板 on is offered as a template afterwards; with it off, not. */
    @Test
    public void savedNoticeBecomesATemplate() throws Exception
    {
        FrameMainActivity main = AppDriver.login("wangfang", "Wang2024");
        Activity notice = openModule(main, "发通知");
        loaded("teacher.classnotice.class20001");
        // Opening the picker once, before any send, proves the stock template is offered and
        // leaves its text in the content field, which send then replaces.
        template(notice, R.id.noticeTemplateSelect, "本周五学校组织春游，请带好午餐。");
        for (String content : new String[] { "请带好雨具", "不保存的通知" })
        {
            notice.findViewById(R.id.classSelect).performClick();
            pick("一年级(1)班");
            // Only the second content starts with that character, so the save toggle is tapped
            // only for it; it is on by default, so the first send is saved and the second is not.
            if (content.startsWith("不"))
            {
                notice.findViewById(R.id.saveTemplateBtn).performClick();
            }
            send(notice, content);
            sent(notice);
            // Advances the main looper's clock by 3 s so that tasks posted with a delay after the
            // send run before the next round starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The final picker must offer the saved notice, since template waits for it, and must not
        // offer the unsaved one.
        assertFalse(template(notice, R.id.noticeTemplateSelect, "请带好雨具").contains("不保存的通知"));
    }
}
