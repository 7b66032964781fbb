/*
 * Robolectric tests that drive the app's chat, group chat and pushed-message screens through
 * AppDriver against the servers reached from StandInServers, with account wangfang (account id
 * 20001) on the app side. A Peer is a second account connected straight to the chat server with
 * WpcfClient; it sends messages and queues what it receives, joining split parts first. Each test
 * logs in with loginConnected, then opens screens and checks three things: what the peer receives,
 * what MsgDetailDaoAdapter has stored, and what the views show. The MsgClient singleton is closed
 * before each test, and every peer plus AppDriver is shut down after it, so tests do not share a
 * live connection.
 */
package net.quatenex.szxy.zjcu.android.activity.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.quatenex.szxy.zjcu.android.AppDriver;
import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.activity.VideoActivity;
import net.quatenex.szxy.zjcu.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.zjcu.android.activity.frame.FrameMainActivity;
import net.quatenex.szxy.zjcu.android.activity.user.UserListActivity;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.model.MediaRecorderModel;
import net.quatenex.szxy.zjcu.android.socket.MsgClient;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.SplitedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;

import org.apache.commons.io.FileUtils;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServers;
import standin.chat.ChatServer;

/** Chat, group chat, pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest
{
    /** The other side: an account logged in to the chat server with the project's WpcfClient. */
    static class Peer implements WpcfClientHandler
    {
        /**
         * The peer's own connection to the chat server; stop disposes it after each test.
         */
        final WpcfClient client;
        /**
         * Filled from the client's callbacks and drained by next; the blocking queue lets the test
         * thread wait with a timeout.
         */
        final BlockingQueue<AbstractMessage> inbox = new LinkedBlockingQueue<AbstractMessage>();
        /**
         * Parts waiting to be joined, keyed by the chat sequence and then by each part's index;
         * the inner TreeMap keeps indices in ascending order.
         */
        private final Map<String, Map<Integer, SplitedMessage>> parts = new HashMap<String, Map<Integer, SplitedMessage>>();

        Peer(String accountId) throws Exception
        {
            // Only the keys host and chat.port are read from the loaded properties.
            Properties config = config();
            client = new WpcfClient("weixinserver", config.getProperty("host"), Integer.parseInt(config.getProperty("chat.port")),
                    UUIDUtils.createId(), "", this, 2, 30);
            client.setNeedReconnect(false);
            // Each character maps to one byte in ISO-8859-1, so "40001" gives five bytes.
            byte[] id = accountId.getBytes("ISO-8859-1");
            // The extended information is the id bytes after one leading zero byte; for "40001"
            // that is six bytes, with byte 0 left as 0 and bytes 1 to 5 holding the digits.
            byte[] ext = new byte[id.length + 1];
            System.arraycopy(id, 0, ext, 1, id.length);
            client.setExtendedInformation(ext);
            // A failed connect fails the test here, before peer() can add this Peer to the cleanup
            // list.
            assertTrue(client.connect());
        }

        /** Sends a message, a big one in parts under one sequence. */
        void send(AbstractMessage message)
        {
            // All parts share one sequence, so the receiver can group them the way receivedMessage
            // does.
            String sequence = UUIDUtils.createId();
            for (AbstractMessage part : AbstractMessage.splitBigMessage(message))
            {
                client.sendMessage(sequence, part.getCommand(), part.getBytes());
            }
        }

        /** The next message of that type that arrives, within 10 s. */
        <T> T next(Class<T> type) throws InterruptedException
        {
            // The deadline is fixed once, so the 10 s covers all polls together. If an unwanted
            // message arrives at 3 s, it is dropped and the next poll waits at most about 7 s
            // more.
            long end = System.currentTimeMillis() + 10000;
            AbstractMessage m;
            // Once the remaining time reaches zero or less, poll returns null at once if the queue
            // is empty, which ends the loop with null.
            while ((m = inbox.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
            {
                // Messages of any other type are discarded, not put back, so a later next call
                // cannot see them.
                if (type.isInstance(m))
                {
                    return type.cast(m);
                }
            }
            return null;
        }

        /**
         * Synchronized so the non-thread-safe parts map is changed by only one callback at a time.
         */
        @Override
        public synchronized void receivedMessage(IoSession ioSession, String name, String sequence, int command, byte[] body)
        {
            AbstractMessage m = AbstractMessage.fromBytes(command, body);
            if (m instanceof SplitedMessage)
            {
                // a big push comes in parts under one sequence: joined once all have come
                SplitedMessage part = (SplitedMessage) m;
                // A new TreeMap is made the first time a sequence is seen.
                Map<Integer, SplitedMessage> got = parts.computeIfAbsent(sequence, k -> new TreeMap<Integer, SplitedMessage>());
                // Parts are keyed by their own index, so a repeated index replaces the earlier
                // part instead of counting twice.
                got.put(part.getSequence(), part);
                // With a split number of 3, the first two parts return here and the third triggers
                // the join.
                if (got.size() < part.getSplitedNum())
                {
                    return;
                }
                // The TreeMap yields bodies in ascending index order, so the bytes are rebuilt in
                // their sent order.
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                for (SplitedMessage p : got.values())
                {
                    whole.write(p.getBody(), 0, p.getBody().length);
                }
                // The original command is read from the part at index 0, so parts are expected to
                // be numbered from 0.
                m = AbstractMessage.fromBytes(got.get(0).getOriginalCommand(), whole.toByteArray());
            }
            // Whole and joined messages both end up in the queue that next reads.
            inbox.add(m);
        }

        @Override
        public void messageResponsed(String name, String sequence, int command, byte[] body)
        {
            // Server responses such as GroupCreateRespMessage also go into the inbox, so next can
            // wait for them.
            inbox.add(AbstractMessage.fromBytes(command, body));
        }

        @Override
        public void kickedOutByServer()
        {
        }
    }

    /**
     * Filled by peer(); JUnit 4 makes a new instance per test, so each test starts with an empty
     * list.
     */
    private final List<Peer> peers = new ArrayList<Peer>();

    /** A chat connection left open elsewhere in this JVM would keep this test's login from connecting. */
    @Before
    public void closeChatConnection()
    {
        MsgClient.getInstance().close();
    }

    @After
    public void stop()
    {
        // Each peer's connection is disposed so it cannot carry into the next test; AppDriver is
        // stopped after that.
        for (Peer peer : peers)
        {
            peer.client.dispose();
        }
        AppDriver.stop();
    }

    /**
     * Registers the peer so stop disposes it.
     */
    Peer peer(String accountId) throws Exception
    {
        Peer peer = new Peer(accountId);
        peers.add(peer);
        return peer;
    }

    static Properties config() throws Exception
    {
        Properties config = new Properties();
        // The properties file is read from the classpath next to StandInServers.
        InputStream in = StandInServers.class.getResourceAsStream("/standin/standin.properties");
        config.load(in);
        in.close();
        return config;
    }

    static FrameMainActivity loginConnected(String user, String password) throws Exception
    {
        // the phone has its SD card in: pictures and voices are kept there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FrameMainActivity main = AppDriver.login(user, password);
        // Login alone is not enough: the app's chat connection must also report logged in within
        // AppDriver.CHAT_LOGIN_MILLIS.
        assertTrue(AppDriver.waitFor(() -> MsgClient.getInstance().isLogined(), AppDriver.CHAT_LOGIN_MILLIS));
        return main;
    }

    static ChatActivity openChat(Activity from, ToType toType, String toId)
    {
        // The chat screen gets the conversation through two extras: the int value of the ToType
        // and the user or group id.
        Intent intent = new Intent(from, ChatActivity.class);
        intent.putExtra("toType", toType.getValue());
        intent.putExtra("toId", toId);
        return (ChatActivity) AppDriver.open(intent);
    }

    static List<MsgDetail> details(String accountId, ToType toType, String toId)
    {
        // Returns what the app stored for that account's conversation with one user or group;
        // tests read index 0 as the earliest stored message.
        return new MsgDetailDaoAdapter().getMsgDetails(accountId, toType.getValue(), toId);
    }

    /**
     * Returns the first message not sent by the app's account, or null when the list has none.
     */
    static MsgDetail incoming(List<MsgDetail> details)
    {
        for (MsgDetail d : details)
        {
            if (!d.isOut())
            {
                return d;
            }
        }
        return null;
    }

    static void tapTool(ChatActivity chat, int gridId, int position)
    {
        GridView grid = (GridView) chat.findViewById(gridId);
        // The adapter builds the item view itself, and the position also serves as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /** A row of the chat's message list as the list would build it. */
    static View chatRow(ChatActivity chat, int position)
    {
        ListView list = (ListView) chat.findViewById(R.id.listView);
        // The row is built fresh by the adapter rather than taken from the screen, so it shows the
        // current stored state.
        return list.getAdapter().getView(position, null, list);
    }

    static byte[] noisyJpeg(int size) throws Exception
    {
        // The generator is seeded with the size, so the same size always gives the same pixels.
        // Random pixels compress poorly, which keeps the JPEG large.
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(size);
        for (int x = 0; x < size; x++)
        {
            for (int y = 0; y < size; y++)
            {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The texts that a view shows, top to bottom, joined by '|'. */
    static String texts(View view)
    {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out)
    {
        // A hidden or gone view is skipped with all its children, so hidden hints never reach the
        // text.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        // Empty texts are left out, so the result never holds "||".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            // '|' goes only between entries, so "返回|群组成员|王芳" has no leading or trailing separator.
            out.append(out.length() == 0 ? "" : "|").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            // Children are visited depth-first in child order, which gives the top-to-bottom order
            // of the expected strings.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---------------------------------------------------------------- chat

    @Test
    public void textAndEmoticonsReachTheOtherAccountAndShowOnBothSides() throws Exception
    {
        // The app side logs in as wangfang, which the server knows as account 20001.
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        Peer parent = peer("40001");
        ChatActivity chat = openChat(main, ToType.USER, "40001");

        // The cursor is set after both characters so the emoticon is inserted after the text; the
        // sent content shows emoticon 7 as <img src='07'>.
        AppDriver.type(chat, R.id.content, "你好");
        ((EditText) chat.findViewById(R.id.content)).setSelection(2);
        chat.findViewById(R.id.sendBtn3).performClick();
        tapTool(chat, R.id.weixinToolGridView, 2);
        tapTool(chat, R.id.weixinBgGridView, 7);
        chat.findViewById(R.id.sendBtn).performClick();
        // The peer sees the message coming from 20001, the logged-in teacher.
        ToClientMsgMessage got = parent.next(ToClientMsgMessage.class);
        assertEquals("你好<img src='07'>", new String(got.getContent(), "UTF-8"));
        assertEquals("20001", got.getFromAccountId());

        // Arguments are sender 40001, a user chat, receiver 20001, text type, the UTF-8 body and
        // an empty format.
        parent.send(new FromClientMsgMessage("40001", ToType.USER, "20001", MsgType.TEXT, "您好王老师".getBytes("UTF-8"), ""));
        assertTrue(AppDriver.waitFor(() -> AppDriver.screen(chat).contains("您好王老师"), 10000));
        List<MsgDetail> stored = details("20001", ToType.USER, "40001");
        // Both the outgoing and the incoming message are stored, and both count as sent.
        assertEquals(2, stored.size());
        for (MsgDetail d : stored)
        {
            assertEquals(d.isOut() ? "你好<img src='07'>" : "您好王老师", d.getContent());
            assertTrue(d.isSent());
        }
    }

    @Test
    public void anImageGoesInPartsArrivesWholeAndATappedOneOpensInFull() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        Peer parent = peer("40001");
        ChatActivity chat = openChat(main, ToType.USER, "40001");

        // a photo from the camera, resized and sent in parts
        chat.findViewById(R.id.sendBtn3).performClick();
        // Tool 1 starts the camera for a result; the test writes a 600-pixel JPEG to the requested
        // output path itself, then delivers RESULT_OK.
        tapTool(chat, R.id.weixinToolGridView, 1);
        IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileUtils.writeByteArrayToFile(new File(photo.getPath()), noisyJpeg(600));
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ToClientMsgMessage got = parent.next(ToClientMsgMessage.class);
        assertEquals(MsgType.IMAGE.getValue(), got.getMsgType());
        // Index 0 is the outgoing photo, whose stored content is the image id naming the saved
        // file.
        String imageId = details("20001", ToType.USER, "40001").get(0).getContent();
        byte[] sent = FileUtils.readFileToByteArray(new File(Constants.IMAGE_PATH + imageId + ".jpg"));
        // The saved file exceeds 30720 bytes, large enough to go in parts. Equality with what the
        // peer got shows the parts were joined in order.
        assertTrue(sent.length > 30720);
        assertArrayEquals(sent, got.getContent());

        // the parent's picture: tapped, the full picture is fetched from the chat server
        byte[] picture = noisyJpeg(500);
        // The incoming picture arrives with the format "jpg".
        parent.send(new FromClientMsgMessage("40001", ToType.USER, "20001", MsgType.IMAGE, picture, "jpg"));
        assertTrue(AppDriver.waitFor(() -> details("20001", ToType.USER, "40001").size() == 2, 10000));
        // A condition that is never true makes this a plain 300 ms pause for the list to catch up;
        // its result is ignored.
        AppDriver.waitFor(() -> false, 300);
        String msgId = incoming(details("20001", ToType.USER, "40001")).getId();
        // Before the tap, the full picture for the incoming message is not yet on disk.
        assertFalse(net.quatenex.szxy.zjcu.android.util.FileUtils.isDrawableExists(msgId));
        // Row 1 is the parent's picture, since row 0 holds the photo sent first.
        chatRow(chat, 1).findViewById(R.id.r1).performClick();
        Activity viewer = AppDriver.next(5000);
        assertTrue(viewer instanceof ViewImageActivity);
        assertTrue(AppDriver.waitFor(() -> net.quatenex.szxy.zjcu.android.util.FileUtils.isDrawableExists(msgId), 10000));
        assertArrayEquals(picture, net.quatenex.szxy.zjcu.android.util.FileUtils.getDrawableBytes(msgId));
    }

    @Test
    public void voiceIsRecordedAndSentAndAVideoOpensThePlayer() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        Peer parent = peer("40001");
        ChatActivity chat = openChat(main, ToType.USER, "40001");

        // hold to talk: the device's recorder writes the file it was given
        View voice = chat.findViewById(R.id.voiceBtn);
        long now = SystemClock.uptimeMillis();
        // Pressing the voice button starts recording; reflection then reaches the activity's
        // mediaRecorderModel and its MediaRecorder to read the output path from Robolectric's
        // shadow.
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Field model = ChatActivity.class.getDeclaredField("mediaRecorderModel");
        model.setAccessible(true);
        Field recorder = MediaRecorderModel.class.getDeclaredField("mediaRecorder");
        recorder.setAccessible(true);
        String output = shadowOf((MediaRecorder) recorder.get(model.get(chat))).getOutputPath();
        // Known bytes are written to that path so the peer's copy can be compared exactly.
        FileUtils.writeByteArrayToFile(new File(output), "#!AMR\n0123456789".getBytes("ISO-8859-1"));
        // Waiting past RECORD_MIN_TIME keeps the release from counting as too short, the case the
        // next test covers.
        Thread.sleep(Constants.RECORD_MIN_TIME + 100);
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 1, 1, 0));
        ToClientMsgMessage got = parent.next(ToClientMsgMessage.class);
        assertEquals(MsgType.VOICE.getValue(), got.getMsgType());
        assertEquals("#!AMR\n0123456789", new String(got.getContent(), "ISO-8859-1"));

        // the parent's video: uploaded, announced with its thumbnail; tapped, the player loads it
        String videoId = UUIDUtils.createId();
        File video = new File(Constants.VIDEO_PATH, "peer.mp4");
        FileUtils.writeByteArrayToFile(video, "video bytes".getBytes("UTF-8"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", "40001");
        params.put("fileId", videoId);
        params.put("fileFormat", "mp4");
        params.put("msgType", String.valueOf(MsgType.VIDEO.getValue()));
        // The one-element array lets the anonymous callback hand a result back; success and
        // failure both fill it, so the wait ends either way.
        final String[] upload = new String[1];
        // The video is uploaded as account 40001 with its id, format and message type, so the
        // server can later serve it under that id.
        HttpUtils.uploadFile(StandInServers.school().getBaseUrl() + "/user/uploadFile.htm", params, "40001",
                Collections.singletonMap("fileItem", video), new RequestCallBack<String>()
                {
                    public void onSuccess(String response)
                    {
                        upload[0] = response;
                    }

                    public void onFailure(Throwable t, int errorNo, String strMsg)
                    {
                        upload[0] = strMsg;
                    }
                });
        assertTrue(AppDriver.waitFor(() -> upload[0] != null, 10000));
        // The local copy is deleted, so the file the player saves must come from the server.
        video.delete();
        // A video message carries a 40-pixel JPEG as its content and the file name in the format
        // field.
        parent.send(new FromClientMsgMessage("40001", ToType.USER, "20001", MsgType.VIDEO, noisyJpeg(40), videoId + ".mp4"));
        assertTrue(AppDriver.waitFor(() -> details("20001", ToType.USER, "40001").size() == 2, 10000));
        AppDriver.waitFor(() -> false, 300);
        chatRow(chat, 1).findViewById(R.id.r1).performClick();
        Activity player = AppDriver.next(5000);
        assertTrue(player instanceof VideoActivity);
        // The extra keys are read exactly as the player intent spells them; the saved file must
        // reach the 11 bytes of "video bytes".
        final File saved = new File(player.getIntent().getStringExtra("video.filePath"));
        assertTrue(player.getIntent().getStringExtra("vedio.url").endsWith("/" + videoId + ".mp4"));
        assertTrue(AppDriver.waitFor(() -> saved.length() == "video bytes".length(), 10000));
    }

    @Test
    public void aTooShortPressShowsTheHintThenTheButtonTakesANewPress() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        ChatActivity chat = openChat(main, ToType.USER, "40001");

        TextView voice = (TextView) chat.findViewById(R.id.voiceBtn);
        long now = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A 100 ms press is too short: the hint shows and the button is disabled.
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.errorTextView).getVisibility());
        assertFalse(voice.isEnabled());

        // Idling the main looper for 2 s of virtual time runs the delayed step that hides the hint
        // and enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(voice.isEnabled());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.errorTextView).getVisibility());
        voice.dispatchTouchEvent(MotionEvent.obtain(now, now + 3000, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A new press is taken again, shown by the button text changing.
        assertEquals("松开    结束", voice.getText().toString());
    }

    @Test
    public void aMessageSentWhileTheChatServerIsDownShowsAsFailedAndCanBeResent() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        ChatActivity chat = openChat(main, ToType.USER, "40001");
        ChatServer server = StandInServers.chat();
        // Stopping the chat server drops the app's login, which is awaited before sending.
        server.stop();
        assertTrue(AppDriver.waitFor(() -> !MsgClient.getInstance().isLogined(), 5000));

        AppDriver.type(chat, R.id.content, "在吗");
        chat.findViewById(R.id.sendBtn).performClick();
        // The message waits up to 15 s to leave the sending state, then ends unsent with its
        // resend button visible.
        assertTrue(AppDriver.waitFor(() -> !details("20001", ToType.USER, "40001").get(0).isSending(), 15000));
        assertFalse(details("20001", ToType.USER, "40001").get(0).isSent());
        View resend = chatRow(chat, 0).findViewById(R.id.resendBtn);
        assertEquals(View.VISIBLE, resend.getVisibility());

        // The server restarts on the same host and port, and the app logs in again by itself; the
        // peer is made only afterwards because its connect must succeed.
        server.start(config().getProperty("host"), Integer.parseInt(config().getProperty("chat.port")));
        assertTrue(AppDriver.waitFor(() -> MsgClient.getInstance().isLogined(), AppDriver.CHAT_LOGIN_MILLIS));
        Peer parent = peer("40001");
        resend.performClick();
        assertEquals("在吗", new String(parent.next(ToClientMsgMessage.class).getContent(), "UTF-8"));
        assertTrue(AppDriver.waitFor(() -> details("20001", ToType.USER, "40001").get(0).isSent(), 5000));
        // After a successful resend, the stored message is sent and its row hides the resend
        // button.
        assertEquals(View.GONE, chatRow(chat, 0).findViewById(R.id.resendBtn).getVisibility());
    }

    // ---------------------------------------------------------------- group chat

    @Test
    public void theGroupsMembersAreListedAddedToAndItsHistoryCleared() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        Activity book = ContactJobsTest.openSendWeixin(main);
        // Picking two contacts and pressing the right button creates a group and opens its chat,
        // whose toId is the new group id.
        ContactJobsTest.pick(ContactJobsTest.loadedList(book), "刘美华", "李建国");
        book.findViewById(R.id.rightBtn).performClick();
        ChatActivity chat = (ChatActivity) AppDriver.next(10000);
        final String groupId = chat.getIntent().getStringExtra("toId");
        // the chat screen fetches the members' names
        assertTrue(AppDriver.waitFor(() -> new EtohUserDaoAdapter().getEtohUsers("20001", "40001", "40003").size() == 3, 10000));
        Peer parent = peer("40001");
        AppDriver.type(chat, R.id.content, "大家好");
        chat.findViewById(R.id.sendBtn).performClick();
        // A group message reaches each member tagged with the group id.
        assertEquals(groupId, parent.next(ToClientMsgMessage.class).getGroupId());

        chat.findViewById(R.id.rightBtn).performClick();
        Activity members = AppDriver.next(10000);
        // The grid lists the three members and then the add entry, so position 3 opens the add
        // page.
        assertEquals("返回|群组成员|王芳|刘美华|李建国|添加用户|清空聊天记录", texts(members.getWindow().getDecorView()));
        GridView grid = (GridView) members.findViewById(R.id.userGroup);
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        Activity add = AppDriver.next(5000);
        assertEquals(groupId, add.getIntent().getStringExtra("groupId"));
        ContactJobsTest.pick(ContactJobsTest.loadedList(add), "刘小红");
        add.findViewById(R.id.rightBtn).performClick();
        // The add page finishes once the addition is done; 30002 is the account picked as 刘小红.
        assertTrue(AppDriver.waitFor(add::isFinishing, 10000));
        assertEquals(new HashSet<String>(Arrays.asList("20001", "40001", "40003", "30002")),
                new HashSet<String>(new MsgGroupMemberDaoAdapter().getMemberAccountIds(groupId)));

        chat.findViewById(R.id.rightBtn).performClick();
        members = AppDriver.next(10000);
        // On reopening, the new member appears between the old members and the add entry.
        assertTrue(texts(members.getWindow().getDecorView()).contains("|李建国|刘小红|添加用户|"));
        members.findViewById(R.id.clearBtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("清空当前聊天记录？", shadowOf(confirm).getMessage());
        // Confirming the dialog clears the group's stored history.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> details("20001", ToType.GROUP, groupId).isEmpty(), 5000));
    }

    /** With the chat connection closed, the members page closes instead of waiting for ever. */
    @Test
    public void theMembersPageClosesWhenTheChatConnectionIsClosed() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        // With the chat connection closed, the members page finishes during open instead of
        // waiting.
        MsgClient.getInstance().close();
        Activity members = AppDriver.open(new Intent(main, UserListActivity.class).putExtra("groupId", "g1"));
        assertTrue(members.isFinishing());
    }

    // ---------------------------------------------------------------- pushed messages

    @Test
    public void aChatPushedWhileTheUserIsElsewhereLandsOnPage0WithItsUnreadCount() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        main.findViewById(R.id.contactsBtn).performClick();
        AppDriver.next(5000);
        // Moving to the contacts tab leaves the unread red point hidden before the push.
        assertEquals(View.GONE, main.findViewById(R.id.redPoint1).getVisibility());

        peer("40001").send(new FromClientMsgMessage("40001", ToType.USER, "20001", MsgType.TEXT, "王老师好".getBytes("UTF-8"), ""));
        ListView page0 = page0(main);
        // The message list must reach 7 rows; the new chat is read from the last row, index 6.
        assertTrue(AppDriver.waitFor(() -> page0.getAdapter().getCount() == 7, 10000));
        View row = page0.getAdapter().getView(6, null, page0);
        // The row shows the sender's name for 40001 followed by the message, with one unread.
        assertTrue(texts(row).endsWith("|李建国|王老师好"));
        assertEquals("1", ((TextView) row.findViewById(R.id.unReadText)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.redPoint1).getVisibility());
    }

    @Test
    public void aGroupMessageOfAnUnknownGroupFetchesTheGroupFirst() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        Peer parent = peer("40001");
        // The group is created on the server by the peer, so the app knows nothing of it until the
        // group message arrives.
        parent.send(new GroupCreateMessage(true, "", Arrays.asList("40001", "20001", "40003"), "家委会"));
        String groupId = parent.next(GroupCreateRespMessage.class).getGroupId();
        parent.send(new FromClientMsgMessage("40001", ToType.GROUP, groupId, MsgType.TEXT, "明天开会".getBytes("UTF-8"), ""));

        ListView page0 = page0(main);
        assertTrue(AppDriver.waitFor(() -> page0.getAdapter().getCount() == 7, 10000));
        assertTrue(texts(page0.getAdapter().getView(6, null, page0)).contains("|家委会|明天开会"));
        // The app fetched and stored the group's three members before listing the chat.
        assertEquals(new HashSet<String>(Arrays.asList("20001", "40001", "40003")),
                new HashSet<String>(new MsgGroupMemberDaoAdapter().getMemberAccountIds(groupId)));
        // the senders are looked up on the school server
        assertTrue(AppDriver.waitFor(() -> new EtohUserDaoAdapter().getEtohUsers("40001", "40003").size() == 2, 5000));
    }

    @Test
    public void aNewShareShowsTheRedPointAndANotifyMessageANotificationOpeningTheMainScreen() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        View redPoint = main.findViewById(R.id.redPoint2);
        // The red point must be hidden first, so its later visibility comes from the pushed share.
        assertTrue(AppDriver.waitFor(() -> redPoint.getVisibility() == View.GONE, 10000));
        peer("40003").send(new NewClassShareMessage("春游照片", 0, new ArrayList<Integer>(), new ArrayList<byte[]>(), null, 0, 1, "",
                UUIDUtils.createId()));
        assertTrue(AppDriver.waitFor(() -> redPoint.getVisibility() == View.VISIBLE, 10000));

        StandInServers.chat().pushNotify("20001", "您有一条新的班级通知");
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification manager shadow is polled for a notification under this id until the
        // push has been handled.
        assertTrue(AppDriver.waitFor(() -> shadowOf(manager).getNotification(1314312973) != null, 10000));
        Notification notification = shadowOf(manager).getNotification(1314312973);
        assertEquals("您有一条新的班级通知", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens FrameMainActivity.
        assertEquals(FrameMainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theClientReconnectsWhenTheNetworkComesBack() throws Exception
    {
        FrameMainActivity main = loginConnected("wangfang", "Wang2024");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Removing the active network and broadcasting the change drops the chat login, and it
        // stays dropped for 4 s.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppDriver.waitFor(() -> !MsgClient.getInstance().isLogined(), 5000));
        assertFalse(AppDriver.waitFor(() -> MsgClient.getInstance().isLogined(), 4000));

        // Restoring the network and broadcasting again makes the client log in again, and a
        // message from the peer is then stored.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppDriver.waitFor(() -> MsgClient.getInstance().isLogined(), AppDriver.CHAT_LOGIN_MILLIS));
        peer("40001").send(new FromClientMsgMessage("40001", ToType.USER, "20001", MsgType.TEXT, "收到".getBytes("UTF-8"), ""));
        assertTrue(AppDriver.waitFor(() -> details("20001", ToType.USER, "40001").size() == 1, 10000));
    }

    static ListView page0(FrameMainActivity main) throws Exception
    {
        // The main screen's message list is private, so reflection reads its msgListView field.
        Field f = FrameMainActivity.class.getDeclaredField("msgListView");
        f.setAccessible(true);
        return (ListView) f.get(main);
    }
}
