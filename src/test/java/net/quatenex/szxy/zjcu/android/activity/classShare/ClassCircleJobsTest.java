/*
 * Drives the real app under Robolectric through its class-circle screens. Each test logs in
 * through AppDriver and may create classmate Phones that talk to the chat server named in
 * standin.properties. It then acts on views by clicks and synthesized touch events, and polls with
 * AppDriver.waitFor until the feed, a toast or a server value matches. Feed rows are read through
 * the list's wrapped adapter, where position 0 is the user's header and post n sits at n + 1. The
 * texts helpers flatten visible text into newline-separated strings for assertions. Phones are
 * collected so stop can dispose their connections before AppDriver is stopped after every test.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumActivity;
import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;
import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ImagePagerActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.login.LoginActivity;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.dialog.VoiceDialog;
import net.quatenex.szxy.zjcu.android.model.MediaRecorderModel;
import net.quatenex.szxy.zjcu.android.model.classCircle.ClassShareModel;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * The class circle (班级圈, the main screen's third page): feed, post, like, comment
 * and reply, delete and copy a post, personal page and new interactions. The user is the
 * teacher wangfang (20001, class c1); classmates post, like and comment from their own phones
 * (socket clients of the chat server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleJobsTest
{
    /**
     * Only Phones made through phone() land here and get disposed in stop; a Phone built with new
     * directly would keep its connection open.
     */
    private final List<Phone> phones = new ArrayList<Phone>();

    @After
    public void stop()
    {
        // Classmate clients are closed before the app is stopped, so no connection opened by one
        // test is still open when the next begins.
        for (Phone phone : phones)
        {
            phone.client.dispose();
        }
        AppDriver.stop();
    }

    // ------------------------------------------------------------------ the jobs

    /** The feed lists the class's posts newest first; pull-down loads newer, scrolling older. */
    @Test
    public void feedListsTheClassPostsAndLoadsNewerAndOlderOnes() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        Phone hong = phone("30002");
        // Account 30003's post, which the later assertion expects never to appear in wangfang's
        // feed.
        phone("30003").post("二班的事", null, null);
        // Ten text posts plus the picture post make eleven from 30002. The first pull shows ten of
        // them (春游照片, then 第10条 down to 第2条), so 第1条 can only arrive with the older page.
        for (int i = 1; i <= 10; i++)
        {
            hong.post("第" + i + "条", null, null);
        }
        // Only the length of these bytes is checked later, against the size of the downloaded
        // clip.
        byte[] voice = "#!AMR\nvoice".getBytes("UTF-8");
        String spring = hong.post("春游照片", Arrays.asList(png(), png()), voice);
        hong.like(spring);
        hong.comment(spring, "真好看", null, null);

        PullToRefreshListView list = feed(main);
        pullDown(list);
        // Ten posts means the newest page, as traced above, with 第1条 still missing.
        assertTrue(AppDriver.waitFor(() -> posts(list) == 10, 10000));
        String top = texts(row(list, 0));
        // texts ends each TextView with a newline, so "刘小红\n" is the author name as its own view.
        // 5" is the voice length that Phone.post sends for any clip.
        assertTrue(top, top.contains("刘小红\n") && top.contains("春游照片") && top.contains("5\""));
        assertTrue(top, top.contains("刘小红： 真好看"));
        assertEquals("第10条", ((TextView) row(list, 1).findViewById(R.id.conterContentText)).getText().toString());

        // scrolling to the end loads the older page: the first post; the other class's is not there
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 11, 10000));
        assertTrue(texts(row(list, 10)).contains("第1条"));
        assertFalse(feedTexts(list).contains("二班的事"));
        // A second scroll at the end with nothing older left should only add the footer text, not
        // more posts.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppDriver.waitFor(() -> texts(list).contains("没有更多记录啦"), 10000));

        // pulling down shows a newer post on top
        hong.post("新的一条", null, null);
        pullDown(list);
        // The new post takes row 0, which pushes 春游照片 down to row 1 for the picture and voice
        // checks below.
        assertTrue(AppDriver.waitFor(() -> texts(row(list, 0)).contains("新的一条"), 10000));

        // a picture opens the image pager on that picture
        View row = row(list, 1);
        GridView grid = (GridView) row.findViewById(R.id.imageGridView);
        // Clicking the second picture (index 1 of 2) is expected to open the pager at "2/2".
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.shareImage).performClick();
        // getNextStartedActivity only reads the intent; AppDriver.open is what actually starts the
        // pager screen.
        Intent pager = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getStringArrayExtra("image_urls").length);
        Activity images = AppDriver.open(pager);
        assertEquals("2/2", ((TextView) images.findViewById(R.id.indexText)).getText().toString());

        // the voice clip is downloaded, then played
        File clip = new File(Constants.VOICE_PATH + spring + ".amr");
        clip.delete();
        row.findViewById(R.id.r1).performClick();
        assertTrue(AppDriver.waitFor(() -> clip.length() == voice.length, 10000));
    }

    /** 分享这一刻 with text and an album picture; it shows on top, and a classmate sees it. */
    @Test
    public void postWithAPictureShowsOnTopAndAClassmateSeesIt() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        ClassCircleEditActivity edit = openEdit(main);
        AppDriver.type(edit, R.id.shareContentText, "运动会开始了");
        chooseFromAlbum(edit);
        FrameMainActivity after = send(edit);
        PullToRefreshListView list = (PullToRefreshListView) after.findViewById(R.id.classCircleListView);
        // Index 2 of the main ViewPager is the class-circle page the app returns to after sending.
        assertEquals(2, ((android.support.v4.view.ViewPager) after.findViewById(R.id.vPager)).getCurrentItem());
        assertTrue(AppDriver.waitFor(() -> posts(list) == 1, 10000));
        assertTrue(texts(row(list, 0)).contains("运动会开始了"));

        // the parent 13900000002 (刘小红's, class c1) logs in and sees it, with its picture
        FrameMainActivity parent = relogin(after, "13900000002", "Liu2024");
        PullToRefreshListView theirs = feed(parent);
        assertTrue(AppDriver.waitFor(() -> posts(theirs) == 1, 10000));
        View row = row(theirs, 0);
        // The author's name and the text are adjacent TextViews, hence the newline between them.
        assertTrue(texts(row).contains("王芳\n运动会开始了"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.singleImage).getVisibility());
        // The delete link is hidden on a post the viewer did not write.
        assertEquals(View.GONE, row.findViewById(R.id.deleteText).getVisibility());
    }

    /** A voice clip recorded on 分享这一刻 is posted; the feed shows it and the server keeps it. */
    @Test
    public void postWithAVoiceClipShowsItInTheFeed() throws Exception
    {
        // Marked mounted before login, so any code that checks the storage state finds it
        // available for the voice file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FrameMainActivity main = login("wangfang", "Wang2024");
        ClassCircleEditActivity edit = openEdit(main);
        AppDriver.type(edit, R.id.shareContentText, "听我唱");

        // 添加语音: hold the dialog's button; the device's recorder writes the file it was given
        edit.findViewById(R.id.addVoiceLayout).performClick();
        VoiceDialog dialog = (VoiceDialog) ShadowDialog.getLatestDialog();
        View hold = dialog.findViewById(R.id.pressVoiceBtn);
        long now = SystemClock.uptimeMillis();
        // Pressing the button starts the recorder; the model and recorder fields read next are
        // private, hence reflection.
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Field model = VoiceDialog.class.getDeclaredField("mediaRecorderModel");
        model.setAccessible(true);
        Field recorder = MediaRecorderModel.class.getDeclaredField("mediaRecorder");
        recorder.setAccessible(true);
        // Robolectric's recorder writes nothing, so the test reads the path the app gave it and
        // writes the bytes there itself.
        String output = shadowOf((MediaRecorder) recorder.get(model.get(dialog))).getOutputPath();
        byte[] voice = "#!AMR\n0123456789".getBytes("ISO-8859-1");
        org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(output), voice);
        // Any media player opened on this path now reports 3000 ms, which the app shows as 3".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(output), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The hold must last longer than RECORD_MIN_TIME in real time; the now + 600 on ACTION_UP
        // is only the event's timestamp.
        Thread.sleep(Constants.RECORD_MIN_TIME + 100);
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("3\"", ((TextView) edit.findViewById(R.id.voiceTimeText)).getText().toString());

        FrameMainActivity after = send(edit);
        PullToRefreshListView list = (PullToRefreshListView) after.findViewById(R.id.classCircleListView);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 1, 10000));
        assertTrue(texts(row(list, 0)), texts(row(list, 0)).contains("听我唱") && texts(row(list, 0)).contains("3\""));

        // from the server: the post comes with its clip, which downloads when tapped
        String id = ClassShareModel.instance(after).getClassShare("u20001").get(0).getId();
        pullDown(list);
        // A condition that never holds turns waitFor into a fixed one-second pause; its false
        // result is ignored.
        AppDriver.waitFor(() -> false, 1000);
        assertTrue(texts(row(list, 0)).contains("3\""));
        File clip = new File(Constants.VOICE_PATH + id + ".amr");
        clip.delete();
        row(list, 0).findViewById(R.id.r1).performClick();
        assertTrue(AppDriver.waitFor(() -> clip.length() == voice.length, 10000));
    }

    /** The error case: an empty post and a text over the limit are refused, nothing is sent. */
    @Test
    public void emptyPostAndTooLongTextAreRefused() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        ClassCircleEditActivity edit = openEdit(main);
        // Sending with no text and no media must only raise a toast, and the send button must stay
        // enabled.
        edit.findViewById(R.id.rightBtn).performClick();
        assertEquals("亲，写点啥呗~", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.findViewById(R.id.rightBtn).isEnabled());

        // 501 characters is one over the 500 the toast names.
        AppDriver.type(edit, R.id.shareContentText, repeat("长", 501));
        edit.findViewById(R.id.rightBtn).performClick();
        assertEquals("亲，文字不能超过500字哦", ShadowToast.getTextOfLatestToast());
        AppDriver.waitFor(() -> false, 500);
        // No screen was started, and both the local feed and a fresh pull from the server stay
        // empty.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(0, posts(feed(main)));
        pullDown(feed(main));
        AppDriver.waitFor(() -> false, 1000);
        assertEquals(0, posts(feed(main)));
    }

    /** The like button adds the user's name under the post; a second tap takes it away. */
    @Test
    public void likeAddsTheUsersNameAndASecondTapTakesItAway() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        Phone hong = phone("30002");
        String id = hong.post("运动会", null, null);
        hong.like(id);
        PullToRefreshListView list = feed(main);
        pullDown(list);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 1, 10000));

        View row = row(list, 0);
        TextView names = (TextView) row.findViewById(R.id.praiseTextView);
        // One like from 刘小红 before the user taps; later likers are appended after "，".
        assertEquals("刘小红", names.getText().toString());
        row.findViewById(R.id.btnPraise).performClick();
        assertTrue(AppDriver.waitFor(() -> "刘小红，王芳".equals(names.getText().toString()), 10000));
        // The author's phone must receive a new-interaction count of 1 for this like.
        assertTrue(hong.told(1));

        // getView builds a fresh row from the adapter, so this checks the adapter's data and not
        // just the old view.
        View again = row(list, 0);
        TextView namesAgain = (TextView) again.findViewById(R.id.praiseTextView);
        assertEquals("刘小红，王芳", namesAgain.getText().toString());
        again.findViewById(R.id.btnPraise).performClick();
        assertTrue(AppDriver.waitFor(() -> "刘小红".equals(namesAgain.getText().toString()), 10000));
        pullDown(list);
        // After a reload from the server, 王芳 no longer appears among the likers.
        assertTrue(AppDriver.waitFor(() -> !texts(row(list, 0)).contains("王芳"), 10000));
    }

    /** Comment, reply to a comment; the author gets the count; own comment copied and deleted. */
    @Test
    public void commentAndReplyReachTheAuthorAndOwnCommentIsCopiedAndDeleted() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        Phone hong = phone("30002");
        String id = hong.post("我的画", null, null);
        PullToRefreshListView list = feed(main);
        pullDown(list);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 1, 10000));

        // a comment: the post's author gets the new-message count
        row(list, 0).findViewById(R.id.btnComment).performClick();
        say("画得真好");
        assertTrue(AppDriver.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(hong.told(1));

        // the author replies from the phone; the user replies to that reply
        hong.comment(id, "谢谢老师", "u20001", "王芳");
        pullDown(list);
        assertTrue(AppDriver.waitFor(() -> texts(row(list, 0)).contains("刘小红回复王芳 ：谢谢老师"), 10000));
        ListView comments = (ListView) row(list, 0).findViewById(R.id.commentList);
        // Tapping another member's comment opens a reply to them.
        commentRow(comments, "谢谢老师").performClick();
        say("不客气");
        assertTrue(AppDriver.waitFor(() -> texts(comments).contains("王芳回复刘小红 ：不客气"), 10000));
        // The count pushed to the author grows to 2: the comment plus the reply to their reply.
        assertTrue(hong.told(2));

        // the user's own comment: copy, then delete (here and on the server)
        commentRow(comments, "画得真好").performClick();
        tapInDialog("复制");
        assertEquals("画得真好", clipboard());
        commentRow(comments, "画得真好").performClick();
        tapInDialog("删除");
        assertTrue(AppDriver.waitFor(() -> !texts(comments).contains("画得真好"), 10000));
        pullDown(list);
        assertTrue(AppDriver.waitFor(() -> !texts(row(list, 0)).contains("画得真好"), 10000));
        assertTrue(texts(row(list, 0)).contains("不客气"));
    }

    /** A comment on the user's new post, which had none, stays when its row is drawn again. */
    @Test
    public void commentOnANewPostStaysWhenItsRowIsDrawnAgain() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        phone("30002").post("运动会", null, null);
        PullToRefreshListView feed = feed(main);
        pullDown(feed);
        assertTrue(AppDriver.waitFor(() -> posts(feed) == 1, 10000));
        // post() returns the main screen that reappears after sending, so the list is read again
        // from it.
        PullToRefreshListView list = (PullToRefreshListView) post(main, "明天交作业").findViewById(R.id.classCircleListView);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 2, 10000));

        // Row 0 is the user's own new post, which has no comments yet.
        View row = row(list, 0);
        row.findViewById(R.id.btnComment).performClick();
        say("记得带笔");
        // Checks the same row view first, then a freshly drawn row from the adapter.
        assertTrue(AppDriver.waitFor(() -> texts(row).contains("记得带笔"), 10000));
        assertTrue(texts(row(list, 0)).contains("记得带笔"));
    }

    /** The author copies a post's text, then deletes it: gone from the feed and the server. */
    @Test
    public void authorCopiesAndDeletesAPost() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        FrameMainActivity after = post(main, "明天交作业");
        PullToRefreshListView list = (PullToRefreshListView) after.findViewById(R.id.classCircleListView);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 1, 10000));

        // A long press on the post text opens a menu; for the author it includes 复制.
        row(list, 0).findViewById(R.id.conterContentText).performLongClick();
        tapInDialog("复制");
        assertEquals("明天交作业", clipboard());

        row(list, 0).findViewById(R.id.deleteText).performClick();
        tapInDialog("确定");
        // The row disappears right away, with no wait; the pull and the model check then confirm
        // the server side too.
        assertEquals(0, posts(list));
        pullDown(list);
        AppDriver.waitFor(() -> false, 1000);
        assertEquals(0, posts(list));
        assertTrue(ClassShareModel.instance(after).getClassShare("u20001").isEmpty());
    }

    /** An avatar opens that member's posts; the unread badge opens the new likes and comments. */
    @Test
    public void avatarOpensTheMembersPageAndTheBadgeOpensNewInteractions() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        Phone hong = phone("30002");
        hong.post("作业展示", null, null);
        FrameMainActivity after = post(main, "我的分享");
        PullToRefreshListView list = (PullToRefreshListView) after.findViewById(R.id.classCircleListView);
        // The newest stored post for u20001 is the one just sent.
        String mine = ClassShareModel.instance(after).getClassShare("u20001").get(0).getId();
        hong.like(mine);
        hong.comment(mine, "赞一个", null, null);

        // the pushed count shows as the badge over the feed
        assertTrue(AppDriver.waitFor(() -> texts(header(list)).contains("2条未读消息"), 10000));
        header(list).findViewById(R.id.newsNumText).performClick();
        Activity news = AppDriver.next(5000);
        assertTrue(news instanceof NewClassMsgListActivity);
        ListView rows = (ListView) news.findViewById(R.id.contentList);
        assertTrue(AppDriver.waitFor(() -> texts(rows).contains("赞一个"), 10000));
        // Footer rows are subtracted, so exactly the two interactions are listed.
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        // Once the list is open, the server's unread list for 20001 must become empty.
        assertTrue(AppDriver.waitFor(() -> unread() == 0, 10000));

        // one of them opens the post
        rows.getAdapter().getView(0, null, rows).performClick();
        Activity detail = AppDriver.next(5000);
        assertTrue(detail instanceof ClassMsgDetailActivity);
        String shown = AppDriver.screen(detail);
        assertTrue(shown, shown.contains("我的分享") && shown.contains("刘小红") && shown.contains("赞一个"));

        // tapping 刘小红's avatar in the feed opens her page with only her posts
        pullDown(list);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 2, 10000));
        // Row 1 is 刘小红's post, which is older than the user's own.
        row(list, 1).findViewById(R.id.beforeImageView).performClick();
        Activity page = AppDriver.next(5000);
        assertTrue(page instanceof PersonalClassShareListActivity);
        ListView days = (ListView) page.findViewById(R.id.contentList);
        assertTrue(AppDriver.waitFor(() -> texts(days).contains("作业展示"), 10000));
        assertFalse(texts(days).contains("我的分享"));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    /** Another member's post and comments can only be copied, not deleted. */
    @Test
    public void othersPostsAndCommentsCanOnlyBeCopied() throws Exception
    {
        FrameMainActivity main = login("wangfang", "Wang2024");
        Phone hong = phone("30002");
        String id = hong.post("别删我", null, null);
        hong.comment(id, "我的评论", null, null);
        PullToRefreshListView list = feed(main);
        pullDown(list);
        assertTrue(AppDriver.waitFor(() -> posts(list) == 1, 10000));

        View row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.deleteText).getVisibility());
        row.findViewById(R.id.conterContentText).performLongClick();
        // The trimmed menu text is exactly "复制", so no delete option is offered.
        assertEquals("复制", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());
        ListView comments = (ListView) row.findViewById(R.id.commentList);
        commentRow(comments, "我的评论").performLongClick();
        assertEquals("复制", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).trim());

    }

    // ------------------------------------------------------------------ helpers

    /**
     * Logs in from the start; returns the main screen once its chat connection is up and the count
     * the server pushes on connecting has refreshed the feed.
     */
    private static FrameMainActivity login(String user, String password) throws Exception
    {
        FrameMainActivity main = AppDriver.login(user, password);
        assertNotNull(main);
        // Waits for the chat login, then pauses a fixed second so the count pushed on connecting
        // can refresh the feed.
        assertTrue(AppDriver.waitFor(() -> MsgClient.getInstance().isLogined(), AppDriver.CHAT_LOGIN_MILLIS));
        AppDriver.waitFor(() -> false, 1000);
        return main;
    }

    /** The class-circle page, reached by its tab. */
    private static PullToRefreshListView feed(FrameMainActivity main)
    {
        // text3 is the tab that opens the class-circle page; idling the main looper runs the work
        // the click posted.
        main.findViewById(R.id.text3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (PullToRefreshListView) main.findViewById(R.id.classCircleListView);
    }

    private static Adapter shares(ListView list)
    {
        // The list wraps its adapter in HeaderViewListAdapter; unwrapping gives positions that
        // match the feed's data.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Number of posts in the feed (the adapter's first row is the user's header). */
    private static int posts(ListView list)
    {
        // With only the header present this gives 0, for example a wrapped count of 3 means two
        // posts.
        return shares(list).getCount() - 1;
    }

    private static View header(ListView list)
    {
        return shares(list).getView(0, null, list);
    }

    private static View row(ListView list, int post)
    {
        // Position post + 1 skips the header, for example post 0 is adapter position 1.
        return shares(list).getView(post + 1, null, list);
    }

    /** The user scrolls the list to its top, pulls it down and lets go. */
    private static void pullDown(ListView list)
    {
        long t = SystemClock.uptimeMillis();
        // The pull covers 200 dp, converted to pixels; at density 1.5 that is 300 px.
        float pull = 200 * list.getResources().getDisplayMetrics().density;
        // Scrolls up by half a screen at a time, at most 100 times, until the first row shows,
        // since a pull-down only refreshes from the top.
        for (int i = 0; i < 100 && list.getFirstVisiblePosition() > 0; i++)
        {
            list.scrollListBy(-list.getHeight() / 2);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Down, move and up share the down time t, forming one gesture that drags downward by pull
        // and releases.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + pull, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the row's clickable layout for the first comment whose text contains the words; it
     * fails with the list's text when none does.
     */
    private static View commentRow(ListView comments, String words)
    {
        for (int i = 0; i < comments.getAdapter().getCount(); i++)
        {
            View row = comments.getAdapter().getView(i, null, comments);
            if (texts(row).contains(words))
            {
                return row.findViewById(R.id.clickLayout);
            }
        }
        throw new AssertionError("no comment " + words + " in " + texts(comments));
    }

    /** Types into the open comment dialog and sends. */
    private static void say(String words)
    {
        // Relies on the comment or reply dialog being the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(words);
        dialog.findViewById(R.id.sendBtn).performClick();
    }

    private static void tapInDialog(String text)
    {
        // Needs an exact text match; the looper is then idled so the work the click posts runs.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, found);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given text, or
     * null when none does.
     */
    private static View find(View view, String text)
    {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static String clipboard()
    {
        // Uses the older text-only clipboard API; it fails if the clipboard holds no text.
        return ((android.text.ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .getText().toString();
    }

    /** The visible texts of a view, one a line; lists and grids by their adapters. */
    private static String texts(View view)
    {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out)
    {
        // Skips GONE and INVISIBLE views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // TextViews with empty text add nothing, not even a blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            out.append(((TextView) view).getText()).append('\n');
        }
        // Adapter views are walked through getView for every position, so rows not laid out on
        // screen are included too.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null)
        {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
            {
                View child = list.getAdapter().getView(i, null, list);
                if (child != null)
                {
                    texts(child, out);
                }
            }
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String feedTexts(ListView list)
    {
        // Joins only the post rows, which leaves out the header's text.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < posts(list); i++)
        {
            out.append(texts(row(list, i)));
        }
        return out.toString();
    }

    private static ClassCircleEditActivity openEdit(FrameMainActivity main)
    {
        // Switches to the class-circle tab first, which is where the classCircleEdit button is
        // clicked.
        feed(main);
        main.findViewById(R.id.classCircleEdit).performClick();
        return (ClassCircleEditActivity) AppDriver.next(5000);
    }

    /** Sends the post; returns the main screen that the edit screen goes back to. */
    private static FrameMainActivity send(ClassCircleEditActivity edit)
    {
        edit.findViewById(R.id.rightBtn).performClick();
        // Sending may upload media, so this waits up to 25 s for the success toast. A failure
        // reports the last toast shown.
        boolean ok = AppDriver.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 25000);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ok);
        // The 800 ms let the edit screen finish before AppDriver.next returns the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return (FrameMainActivity) AppDriver.next(5000);
    }

    private static FrameMainActivity post(FrameMainActivity main, String words)
    {
        ClassCircleEditActivity edit = openEdit(main);
        AppDriver.type(edit, R.id.shareContentText, words);
        return send(edit);
    }

    /** A picture in the phone's gallery, picked through 选择相册 and the album screen. */
    private static void chooseFromAlbum(ClassCircleEditActivity edit) throws Exception
    {
        // Writes a real PNG file, because the Gallery provider returns its path as the only image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(png());
        out.close();
        // The static path must be set before the provider is registered and queried.
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        GridView album = (GridView) edit.findViewById(R.id.albumDisplayView);
        // Album position 0 is the cell that opens the picture-source dialog.
        album.getAdapter().getView(0, null, album).findViewById(R.id.album_item_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseAlbumBtn).performClick();
        Intent toAlbum = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlbumActivity picker = (AlbumActivity) AppDriver.open(toAlbum);
        GridView thumbs = (GridView) findType(picker.getWindow().getDecorView(), GridView.class);
        thumbs.performItemClick(thumbs.getAdapter().getView(0, null, thumbs), 0, 0);
        find(picker.getWindow().getDecorView(), "确定").performClick();
        // The picker's result is delivered to the edit screen by hand, since no activity stack
        // does it here.
        shadowOf(edit).receiveResult(toAlbum, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Expects exactly two items in the album grid once the picture has been added.
        assertEquals(2, album.getAdapter().getCount());
    }

    /**
     * Depth-first search returning the first view that is an instance of type, or null.
     */
    private static View findType(View view, Class<?> type)
    {
        if (type.isInstance(view))
        {
            return view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs out through the 更多 menu (退出登录) and logs in as another account. */
    private static FrameMainActivity relogin(FrameMainActivity main, String user, String password) throws Exception
    {
        main.findViewById(R.id.rightMoreBtn).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        View quit = null;
        // Stops at the first menu item whose text contains 退出登录.
        for (int i = 0; i < menu.getAdapter().getCount() && quit == null; i++)
        {
            View item = menu.getAdapter().getView(i, null, menu);
            quit = texts(item).contains("退出登录") ? item : null;
        }
        quit.performClick();
        LoginActivity login = (LoginActivity) AppDriver.next(5000);
        AppDriver.type(login, R.id.usernameEditText, user);
        AppDriver.type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginBtn).performClick();
        // Waits up to 15 s for the new account's main screen, then for its chat login and a
        // one-second pause, as in login().
        FrameMainActivity next = (FrameMainActivity) AppDriver.next(15000);
        assertTrue(AppDriver.waitFor(() -> MsgClient.getInstance().isLogined(), AppDriver.CHAT_LOGIN_MILLIS));
        AppDriver.waitFor(() -> false, 1000);
        return next;
    }

    /** The user's unread count as the server keeps it (what the next login is told). */
    private static int unread()
    {
        try
        {
                // Asks the school server for 20001's unread interactions (isNew 1). The count is
                // the length of classShareNewNumList.
                JSONObject reply = new JSONObject(net.quatenex.szxy.zjcu.android.util.HttpUtils.requestURLPost(
                    StandInServers.school().getBaseUrl() + "/classCircle/getAllOrUnReadMessage.htm",
                    new java.util.HashMap<String, String>(java.util.Map.of("accountId", "20001", "isNew", "1")), "20001"));
            return reply.getJSONArray("classShareNewNumList").length();
        }
        catch (Exception e)
        {
            // Checked exceptions are wrapped, so unread() can be called inside a waitFor lambda.
            throw new IllegalStateException(e);
        }
    }

    private static String repeat(String s, int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
        {
            sb.append(s);
        }
        return sb.toString();
    }

    /** A small PNG (2x2). */
    private static byte[] png()
    {
        // Each call decodes the fixed Base64 text into a new array.
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");
    }

    /**
     * Registering the phone lets stop() dispose its client after the test.
     */
    private Phone phone(String accountId) throws Exception
    {
        Phone phone = new Phone(accountId);
        phones.add(phone);
        return phone;
    }

    /** The gallery (MediaStore images) of the test phone: one picture. */
    public static class Gallery extends ContentProvider
    {
        /**
         * Static, because Robolectric creates the provider itself; chooseFromAlbum sets it before
         * registration.
         */
        static String path;

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
        {
            // Every query, whatever its arguments, returns one row whose DATA column holds path.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        /**
         * Writes are ignored: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args)
        {
            return 0;
        }
    }

    /** A classmate's phone: a client of the chat server logged in with its account id. */
    private static class Phone implements WpcfClientHandler
    {
        /**
         * Filled by messageResponsed; ask takes one answer per request in arrival order.
         */
        final BlockingQueue<AbstractMessage> answers = new LinkedBlockingQueue<AbstractMessage>();
        /**
         * Starts at -1 so that no pushed count, not even 0, is assumed before the server sends
         * one.
         */
        volatile int newCount = -1;
        final WpcfClient client;

        Phone(String accountId) throws Exception
        {
            Properties config = new Properties();
            // chat.port is read without a default, so a missing key makes parseInt throw and the
            // Phone is never built.
            InputStream in = StandInServers.class.getResourceAsStream("/standin/standin.properties");
            config.load(in);
            in.close();
            client = new WpcfClient("weixinserver", config.getProperty("host", "127.0.0.1"),
                    Integer.parseInt(config.getProperty("chat.port")), UUIDUtils.createId(), "", this, 2, 30);
            // No reconnect, so a dropped connection stays down for the rest of the test.
            client.setNeedReconnect(false);
            client.setToken("token");
            // The extended information is one leading zero byte followed by the account id. For
            // example "30002" becomes six bytes: 0, '3', '0', '0', '0', '2'.
            byte[] id = accountId.getBytes("ISO-8859-1");
            byte[] ext = new byte[id.length + 1];
            System.arraycopy(id, 0, ext, 1, id.length);
            client.setExtendedInformation(ext);
            assertTrue(client.connect());
        }

        AbstractMessage ask(AbstractMessage m) throws Exception
        {
            String sequence = UUIDUtils.createId();
            // A large message may be split into several parts, all sent under one sequence id.
            for (AbstractMessage part : AbstractMessage.splitBigMessage(m))
            {
                client.sendMessage(sequence, part.getCommand(), part.getBytes());
            }
            // Waits up to 10 s for a response and fails the test if none arrives.
            AbstractMessage answer = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull(answer);
            Thread.sleep(5);
            return answer;
        }

        String post(String words, List<byte[]> pics, byte[] voice) throws Exception
        {
            // The post id is made on the phone, sent with the post, and returned so tests can like
            // or comment on it.
            String id = UUIDUtils.createId();
            List<Integer> lengths = new ArrayList<Integer>();
            if (pics != null)
            {
                for (byte[] pic : pics)
                {
                    lengths.add(pic.length);
                }
            }
            NewClassShareRespMessage r = (NewClassShareRespMessage) ask(new NewClassShareMessage(words, lengths.size(), lengths,
                    pics, voice, voice == null ? 0 : 5, 1, null, id));
            // A response type of 1 is what the tests treat as success.
            assertEquals(1, r.getType());
            return id;
        }

        void like(String id) throws Exception
        {
            assertEquals(1, ((PraiseRespMessage) ask(new PraiseMessage(id))).getType());
        }

        void comment(String id, String words, String replyUserId, String replyName) throws Exception
        {
            // For a plain comment, replyUserId and replyName are null; for a reply they name the
            // member being answered.
            assertEquals(1, ((NewClassShareRespMessage) ask(new NewClassShareMessage(id, 2, replyUserId, replyName, words))).getType());
        }

        /** Whether the server pushes this phone the new-interaction count n (within a few seconds). */
        boolean told(int n) throws Exception
        {
            // Polls every 20 ms, at most 250 times, so about 5 s in all. The result is true only
            // if the latest pushed count equals n exactly.
            for (int i = 0; i < 250 && newCount != n; i++)
            {
                Thread.sleep(20);
            }
            return newCount == n;
        }

        @Override
        public void receivedMessage(IoSession session, String name, String sequence, int command, byte[] body)
        {
            // Server pushes other than the new-interaction count are decoded and ignored.
            AbstractMessage m = AbstractMessage.fromBytes(command, body);
            if (m instanceof ToClientNewNumsMessage)
            {
                newCount = ((ToClientNewNumsMessage) m).getNewNumsCount();
            }
        }

        @Override
        public void messageResponsed(String name, String sequence, int command, byte[] body)
        {
            // Responses go to the queue that ask() polls.
            answers.add(AbstractMessage.fromBytes(command, body));
        }

        @Override
        public void kickedOutByServer()
        {
        }
    }
}
