/*
 * Per-connection record tying a user name and id to a MINA session. It holds a creation timestamp,
 * thread-safe send and receive counters, and a removal time that stays 0 until
 * setRemovedTimeMillis is called.
 */
package com.selmelia.base.wpcf.entity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.session.IoSession;

public class UserSession {
    private final Date loginDate = new Date();
    private String userName;
    private String uuid;
    private IoSession session;

    private final AtomicInteger sendCount = new AtomicInteger(0);

    private final AtomicInteger receiveCount = new AtomicInteger(0);

    /**
     * Volatile so a value set by one thread is seen by others; 0 means not yet removed.
     */
    private volatile long removedTimeMillis = 0;

    public long getRemovedTimeMillis() {
        return removedTimeMillis;
    }

    public void setRemovedTimeMillis() {
        this.removedTimeMillis = System.currentTimeMillis();
    }

    public int getSendCount() {
        return sendCount.get();
    }

    public void addSendCount(int delta) {
        this.sendCount.addAndGet(delta);
    }

    public int getReceiveCount() {
        return receiveCount.get();
    }

    public void addReceiveCount(int delta) {
        this.receiveCount.addAndGet(delta);
    }

    /**
     * @return 用户登录时间
     */
    public Date getLoginDate() {
        // Returns a copy so callers cannot change the stored login time.
        return new Date(loginDate.getTime());
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public IoSession getSession() {
        return session;
    }

    public void setSession(IoSession session) {
        this.session = session;
    }

    /**
     * Copies only session and uuid from the argument, not from this; the result has a new login
     * date, no user name and zeroed counters.
     */
    public UserSession copy(UserSession value) {
        UserSession session = new UserSession();
        session.setSession(value.getSession());
        session.setUuid(value.getUuid());

        return session;
    }

    /**
     * Clears the references; the counters and the dates keep their values.
     */
    public void dispose() {
        session = null;
        userName = null;
        uuid = null;
    }

}
