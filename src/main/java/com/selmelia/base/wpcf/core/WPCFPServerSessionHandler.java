/*
 * Handles the MINA lifecycle of each client connection. It registers new sessions and
 * authenticates a LoginMessage either by password signature plus timestamp or by token. Only after
 * that does it pass CommonMessage to a fixed thread pool that calls the WpcfServerHandler. The
 * "userName" session attribute carries state between callbacks: null means not logged in, and a
 * CommUser means authenticated. Failures go back as LoginRespMessage status codes, and the
 * connection is closed in messageSent once the response is out. The SESSION_CLOSING attribute
 * marks sessions dropped by same-name handling so that sessionClosed skips onUserSessionClosed for
 * them.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息处理类
 *
 */
public class WPCFPServerSessionHandler extends IoHandlerAdapter {
    /**
     * Attribute key set to true on sessions removed by same-name login handling; it is read and
     * cleared in sessionClosed.
     */
    private static final String SESSION_CLOSING = "session.closing";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Named logger that prints every sent and received message at debug level.
     */
    private Logger loggerDetail = LoggerFactory.getLogger("loggerDetail");

    // 踢掉新用户还是老用户,true则踢掉新用户，false则踢掉老用户
    private boolean isKickNewUserWithSameName = true;

    private final ServerSessionManager sessionManager;
    private final WpcfServerHandler handler;
    /**
     * Runs CommonProcessTask so business handling happens in the pool rather than inside the MINA
     * callback.
     */
    private final ExecutorService taskExecutorForProcess;
    private final String serverName;
    /**
     * SO_LINGER value from config; a negative value leaves the socket default untouched.
     */
    private int soLinger;

    public WPCFPServerSessionHandler(String serverName, WpcfServerHandler handler, int defaultThreadCount,
            ServerSessionManager sessionManager, boolean isKickNewUserWithSameName) {
        this.serverName = serverName;

        // A positive configured count wins; zero or negative falls back, e.g. config 0 with
        // defaultThreadCount 8 gives 8 threads.
        int processThreadCount = WPCFPConfig.getInstance().getProcessThreadCount();
        if (processThreadCount > 0)
            taskExecutorForProcess = Executors.newFixedThreadPool(processThreadCount);
        else
            taskExecutorForProcess = Executors.newFixedThreadPool(defaultThreadCount);

        this.sessionManager = sessionManager;
        this.handler = handler;
        this.isKickNewUserWithSameName = isKickNewUserWithSameName;
        soLinger = WPCFPConfig.getInstance().getSoLinger();
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception {
        super.sessionCreated(session);

        // The cast assumes a socket transport.
        SocketSessionConfig sessionCfg = (SocketSessionConfig) session.getConfig();
        // 配置了非负值时才设置SO_LINGER
        if (soLinger >= 0)
            sessionCfg.setSoLinger(soLinger);
    }

    @Override
    public void sessionOpened(IoSession session) {
        CommUser user = null;

        // Null marks the session as not yet authenticated; messageReceived rejects business
        // messages until processSameUserLogined stores a CommUser.
        session.setAttribute("userName", user);

        // Registered under a freshly generated id before login; modifySession later binds the user
        // to this session.
        sessionManager.addSession(UUIDUtils.createId(), session);
    }

    @Override
    public void messageSent(IoSession session, Object message) throws Exception {
        super.messageSent(session, message);

        if (loggerDetail.isDebugEnabled())
            loggerDetail.debug(message.toString());

        // Closing here, after the write has been sent, lets the client receive the failure status
        // before the connection drops; status 0 keeps it open.
        if (message instanceof LoginRespMessage) {
            LoginRespMessage m = (LoginRespMessage) message;
            if (m.getStatus() != 0) // 如果返回登录失败，则断开连接
                session.close(true);
        } else if (message instanceof QuitRespMessage) {
            // A QuitRespMessage written by the server ends the connection once it has been sent.
            session.close(true);
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) {

        if (loggerDetail.isDebugEnabled())
            loggerDetail.debug(message.toString());

        CommUser commUser = null;
        if (message instanceof CommonMessage) {
            CommonMessage m = (CommonMessage) message;
            commUser = (CommUser) session.getAttribute("userName");
            // The connection is dropped outright instead of answering with an error.
            if (commUser == null) { // 尚未登录成功，不处理业务消息
                logger.warn("[" + serverName + "]CommonMessage received before login, IP：[" + session.getRemoteAddress()
                        + "]");
                session.close(true);
                return;
            }

            // The session manager is told about this user's activity before the task is queued.
            sessionManager.processCommonMessageSent(commUser.getName());

            // With more than one pool thread, messages from one session may be handled
            // concurrently and finish out of order.
            taskExecutorForProcess.submit(new CommonProcessTask(session, commUser, m));
        } else if (message instanceof LoginMessage) {
            LoginMessage m = (LoginMessage) message;

            String userName = m.getUserName();

            // 发送给用户登陆响应
            LoginRespMessage resp = new LoginRespMessage();
            resp.setSequence(m.getSequence());
            commUser = new CommUser();
            commUser.setName(userName);
            // Status codes used: 0 success, 1 unknown user or signature mismatch, 2 timestamp
            // rejected, 4 token rejected, 8 same name already online.
            if (1 == m.getLoginType()) { // 登录方式为用户密码登录
                String userPassword = handler.getUserPassword(userName, m.getExtendedInformation());
                commUser.setPassword(userPassword);
                // The expected signature is computed on the server side and compared byte by byte
                // with the one the client sent.
                byte[] userPwd = m.generateUserSign(userPassword);
                session.setAttribute("userName", null);// 该状态表示未验证通过，尚未完全初始化成功
                if (userPwd == null) { // 用户名不存在
                    resp.setStatus(1);
                } else {
                    if (Arrays.equals(userPwd, m.getUserSigh())) { // 校验用户签名
                        boolean result = validateTimestamp(userName, m.getTimestamp());

                        if (!result) {
                            resp.setStatus(2);
                        } else {
                            processSameUserLogined(session, userName, resp, commUser);
                        }
                    } else {
                        resp.setStatus(1);
                    }
                }
            } else if (2 == m.getLoginType()) { // 登录方式为单点登录
                boolean checkResult = handler.verifyToken(userName, m.getToken(), m.getExtendedInformation());
                if (checkResult) {
                    processSameUserLogined(session, userName, resp, commUser);
                } else {
                    resp.setStatus(4);
                }
            }

            // Written in both login branches; messageSent then closes the session if the status is
            // non-zero.
            session.write(resp);
        } else if (message instanceof QuitRespMessage) {
            if (logger.isDebugEnabled())
                logger.debug("messageReceived QuitRespMessage");

            // A client's quit acknowledgement closes the connection from the server side.
            session.close(true);
        }

    }

    /**
     * 处理同名用户已登录
     * 
     * @param session
     * @param userName
     * @param resp
     * @param commUser
     */
    private void processSameUserLogined(IoSession session, String userName, LoginRespMessage resp, CommUser commUser) {
        // Reaching here means the credentials were accepted, so only the same-name policy decides
        // the outcome.
        if (!isKickNewUserWithSameName) { // 踢掉老用户
            // 把之前的用户踢下线
                IoSession oldSession = sessionManager.getSessionByUserName(userName);
                if (oldSession != null) {
                    QuitMessage quitMessage = new QuitMessage();
                    quitMessage.setReason(1);
                    quitMessage.setSequence(UUIDGenerator.generateBytes());
                    oldSession.write(quitMessage);
                    String warnMsg = "同名老用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被踢出！";
                    logger.warn(warnMsg);
                    oldSession.setAttribute(SESSION_CLOSING, true);
                }
                // The new session takes over, and modifySession binds the user name to it.
                resp.setStatus(0);
                session.setAttribute("userName", commUser);
                sessionManager.modifySession(session, commUser);
        } else {// 踢掉新用户
            // 存在返回true,不存在返回false
            Boolean isUserLogined = sessionManager.isUserAlreadyLogin(userName);

            // Login is refused with status 8, and the flag suppresses the close callback when
            // messageSent closes this connection.
            if (isUserLogined) {
                resp.setStatus(8);
                String warnMsg = "同名新用户：[" + userName + "]，IP：[" + session.getRemoteAddress() + "]，已经登录，被踢出！";
                logger.warn(warnMsg);
                session.setAttribute(SESSION_CLOSING, true);
            } else {
                resp.setStatus(0);
                session.setAttribute("userName", commUser);
                sessionManager.modifySession(session, commUser);
            }
        }
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status) {
        logger.info("[" + serverName + "]Disconnecting the idle.");
        // Closes any session reported idle, whether or not it has logged in.
        session.close(true);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        logger.error("[" + serverName + "]ServerSessionHandler exceptionCaught:", cause);

        // Any exception in the pipeline ends the connection, and sessionClosed then does the
        // cleanup.
        session.close(true);
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        // Attributes are removed so the closed session keeps no user; user is null if login never
        // completed.
        final CommUser user = (CommUser) session.removeAttribute("userName");
        boolean closing = Boolean.TRUE.equals(session.removeAttribute(SESSION_CLOSING));

        String sessionName = (String) session.removeAttribute("sessionName");
        // Deregistration happens before the handler callback is started.
        sessionManager.removeSession(session, sessionName);

        if (closing) {
            logger.warn("sessionClosed is not trigged handler.onUserSessionClosed()");
        } else {
            // Sessions that never logged in still fire the callback, with an empty user name.
            final String userName = user == null ? "" : user.getName();
            // A new thread per close keeps the handler callback off the I/O thread, unordered
            // relative to the cleanup below.
            new Thread() {
                @Override
                public void run() {
                    handler.onUserSessionClosed(userName);
                }
            }.start();
        }

        if (user != null) {
            logger.info("user[{}]'s session is closed", user.getName());
            // Disposed after the callback thread starts; only the name string was captured for
            // that thread.
            user.dispose();
        }
        super.sessionClosed(session);

    }

    /**
     * Accepts the client timestamp only when the absolute result of DateUtils.compareHourAndMinute
     * against the current time is at most 480; unparseable text yields false, which gives status
     * 2.
     */
    private boolean validateTimestamp(String userName, String timestamp) {
        // Created per call because SimpleDateFormat is not thread-safe; the text must be 14 digits
        // from year down to second.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            int c = Math.abs(DateUtils.compareHourAndMinute(format.parse(timestamp), new Date()));
            return c <= 480;
        } catch (ParseException e) {
            logger.error("validateTimestamp error:", e);
            return false;
        }
    }

    /**
     * Stand-alone demo not used by session handling: sorts 1, 2, 6, 3, 0 ascending and prints [0,
     * 1, 2, 3, 6].
     */
    public static void main(String[] args) {
        List<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(6);
        list.add(3);
        list.add(0);

        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });

        System.out.println(list);
    }

    /**
     * Inner class, so it uses the outer handler and logger; one instance is created per
     * CommonMessage.
     */
    class CommonProcessTask implements Runnable {
        private final IoSession session;
        private final CommonMessage rm;
        private final CommUser commUser;

        public CommonProcessTask(IoSession session, CommUser commUser, CommonMessage rm) {
            this.session = session;
            this.rm = rm;
            this.commUser = commUser;
        }

        @Override
        public void run() {

            try {
                // Negative command codes go to messageResponsed, and zero or positive ones go to
                // receivedMessage together with the session.
                if (rm.getCommand() < 0) {
                    // The sequence bytes are passed as a hex string.
                    handler.messageResponsed(commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(),
                            rm.getBody());
                } else {
                    handler.receivedMessage(session, commUser.getName(), Tools.toHexString(rm.getSequence()), rm.getCommand(),
                            rm.getBody());
                }
            } catch (Throwable t) {
                logger.error(t.getMessage(), t);
            }
        }

    }

}
