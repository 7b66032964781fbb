/*
 * Checks the chat server end to end over a real local socket: each test starts a ChatServer on a
 * free port, connects WpcfClient instances that log in with an account id carried in their
 * extended information, and reads what arrives through an Inbox queue. Only account ids starting
 * with acc are admitted, and every account resolves to the same class. Clients made through
 * client() are all disposed before the server stops, so no test leaves a connection open.
 */
package com.selmelia.base.wpcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.chat.ChatServer;
import standin.chat.ClassCircleStore;

/**
 * The chat server stand-in on this machine, reached through the project's WpcfClient.
 */
public class ChatServerTest {

    private ChatServer server;
    private int port;
    private final List<WpcfClient> clients = new ArrayList<WpcfClient>();

    /** Keeps what a client receives: pushes and responses. */
    private static class Inbox implements WpcfClientHandler {
        /**
         * Unbounded queue filled from the client's I/O threads; tests poll it with a timeout, so a
         * missing message fails an assertion instead of hanging the test.
         */
        final BlockingQueue<AbstractMessage> messages = new LinkedBlockingQueue<AbstractMessage>();

        @Override
        public void receivedMessage(IoSession ioSession, String name, String sequence, int command, byte[] body) {
            // Pushes and responses are decoded the same way, by command, so a test sees one
            // ordered stream of AbstractMessage objects.
            messages.add(AbstractMessage.fromBytes(command, body));
        }

        @Override
        public void messageResponsed(String name, String sequence, int command, byte[] body) {
            messages.add(AbstractMessage.fromBytes(command, body));
        }

        @Override
        public void kickedOutByServer() {
        }
    }

    @Before
    public void startServer() throws Exception {
        // Binding port 0 lets the OS pick a free port, which is closed again at once so the server
        // can bind it.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // Every account maps to class1, so any two accounts share a class; user ids and names are
        // built from the account id, e.g. acc-a gives user-acc-a and name-acc-a.
        ClassCircleStore store = new ClassCircleStore(new ClassCircleStore.Accounts() {
            public String classId(String accountId) {
                return "class1";
            }

            public String userId(String accountId) {
                return "user-" + accountId;
            }

            public String realName(String accountId) {
                return "name-" + accountId;
            }
        });
        // Login accepts an account only if its id starts with acc; unknownAccountIsRefused relies
        // on the id nobody failing this check.
        server = new ChatServer(new java.util.function.Predicate<String>() {
            public boolean test(String accountId) {
                return accountId.startsWith("acc");
            }
        }, store);
        server.start("127.0.0.1", port);
    }

    @After
    public void stopServer() {
        // Every client made by client() is disposed, including ones whose connect failed.
        for (WpcfClient client : clients) {
            client.dispose();
        }
        server.stop();
    }

    private WpcfClient client(String accountId, Inbox inbox) {
        WpcfClient client = new WpcfClient("weixinserver", "127.0.0.1", port, UUIDUtils.createId(), "", inbox, 2, 30);
        // With reconnect turned off, a refused or dropped login is not retried in the background
        // behind the test.
        client.setNeedReconnect(false);
        client.setToken("token");
        // The extended information is one zero byte followed by the account id's bytes in the
        // platform charset; for acc-a that is 6 bytes, with the first left 0 by the array's
        // default.
        byte[] id = accountId.getBytes();
        byte[] ext = new byte[id.length + 1];
        System.arraycopy(id, 0, ext, 1, id.length);
        client.setExtendedInformation(ext);
        clients.add(client);
        return client;
    }

    @Test
    public void chatMessageArrivesAtTheOtherAccount() throws Exception {
        WpcfClient a = client("acc-a", new Inbox());
        Inbox inboxB = new Inbox();
        WpcfClient b = client("acc-b", inboxB);
        assertTrue(a.connect());
        assertTrue(b.connect());

        AbstractMessage m = new FromClientMsgMessage("acc-a", ToType.USER, "acc-b", MsgType.TEXT,
                "hello B".getBytes("UTF-8"), "");
        // The message goes out with a fresh sequence id; the server has to route it to acc-b,
        // whose inbox should then receive a ToClientMsgMessage.
        a.sendMessage(UUIDUtils.createId(), m.getCommand(), m.getBytes());

        // A timeout returns null, which assertNotNull catches; a message of another type fails the
        // cast with ClassCastException.
        ToClientMsgMessage got = (ToClientMsgMessage) inboxB.messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(got);
        assertEquals("hello B", new String(got.getContent(), "UTF-8"));
        assertEquals("acc-a", got.getFromAccountId());
    }

    @Test
    public void groupCreateIsAnswered() throws Exception {
        Inbox inbox = new Inbox();
        WpcfClient a = client("acc-a", inbox);
        assertTrue(a.connect());

        // Asks for a group of acc-a and acc-b; the answer is expected on the sender's own inbox.
        AbstractMessage m = new GroupCreateMessage(true, "", Arrays.asList("acc-a", "acc-b"), "A、B");
        a.sendMessage(UUIDUtils.createId(), m.getCommand(), m.getBytes());

        GroupCreateRespMessage resp = (GroupCreateRespMessage) inbox.messages.poll(5, TimeUnit.SECONDS);
        assertNotNull(resp);
        assertTrue(resp.isSuccess());
        // The group id is checked only for its length of 32 characters, not for its content.
        assertEquals(32, resp.getGroupId().length());
        assertNotNull(resp.getGroupMemberHash());
    }

    @Test
    public void unknownAccountIsRefused() throws Exception {
        WpcfClient stranger = client("nobody", new Inbox());
        // connect must throw WpcfException for a refused login; returning normally reaches fail.
        try {
            stranger.connect();
            fail("login of an unknown account accepted");
        } catch (WpcfException expected) {
        }
        // After the exception the client must not count itself as logged in.
        assertFalse(stranger.isLogined());
    }
}
