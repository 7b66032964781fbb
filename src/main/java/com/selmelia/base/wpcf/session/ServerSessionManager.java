/*
 * Tracks server-side connections in two concurrent maps: every connection by its generated id, and
 * logged-in ones also by user name, both pointing at the same UserSession. addSession must run
 * first, because later calls find the id through the session attribute it writes. modifySession
 * links a name after login, and removeSession drops both entries.
 */
package com.selmelia.base.wpcf.session;

import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.entity.UserSession;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.mina.core.session.IoSession;

/**
 * 服务端会话管理：连接建立时以一个新id登记，登录后再与用户名关联。
 * 连接的id保存在会话属性"sessionName"中。
 */
public class ServerSessionManager {
    private static final String SESSION_NAME = "sessionName";

    private final ConcurrentMap<String, UserSession> idSessions = new ConcurrentHashMap<String, UserSession>();
    private final ConcurrentMap<String, UserSession> userSessions = new ConcurrentHashMap<String, UserSession>();

    public void addSession(String id, IoSession session) {
        UserSession userSession = new UserSession();
        userSession.setUuid(id);
        userSession.setSession(session);
        // Written so modifySession can recover the id from the connection alone.
        session.setAttribute(SESSION_NAME, id);
        idSessions.put(id, userSession);
    }

    /**
     * 登录成功后把会话与用户关联，同名的旧会话由新会话取代
     */
    public void modifySession(IoSession session, CommUser user) {
        String id = (String) session.getAttribute(SESSION_NAME);
        UserSession userSession = id == null ? null : idSessions.get(id);
        if (userSession == null) {
            return;
        }
        userSession.setUserName(user.getName());
        // Replaces any earlier session under that name; the earlier one stays in idSessions until
        // its own removeSession.
        userSessions.put(user.getName(), userSession);
    }

    public IoSession getSessionByUserName(String userName) {
        // ConcurrentHashMap rejects null keys, hence the explicit null checks here and in
        // isUserAlreadyLogin.
        UserSession userSession = userName == null ? null : userSessions.get(userName);
        return userSession == null ? null : userSession.getSession();
    }

    public boolean isUserAlreadyLogin(String userName) {
        return userName != null && userSessions.containsKey(userName);
    }

    /**
     * 用户发来一条业务消息
     */
    public void processCommonMessageSent(String userName) {
        UserSession userSession = userSessions.get(userName);
        if (userSession != null) {
            userSession.addSendCount(1);
        }
    }

    /**
     * 移除会话；用户名只在仍指向该会话时才移除（同名新用户已顶替的不动）
     */
    public void removeSession(IoSession session, String sessionName) {
        UserSession userSession = sessionName == null ? null : idSessions.remove(sessionName);
        if (userSession == null) {
            return;
        }
        if (userSession.getUserName() != null) {
            // The two-argument remove deletes the name only while it still maps to this exact
            // UserSession.
            userSessions.remove(userSession.getUserName(), userSession);
        }
        userSession.setRemovedTimeMillis();
        userSession.dispose();
    }
}
