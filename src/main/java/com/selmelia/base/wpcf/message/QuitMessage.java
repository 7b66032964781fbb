/*
 * Server request for the client to leave, carrying an int reason that stays 0 until set; toString
 * prints the reason.
 */
package com.selmelia.base.wpcf.message;

/**
 * 服务端要求客户端退出。reason：1同名用户登录被踢掉
 */
public class QuitMessage extends AbstractMessage {
    private int reason;

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "QuitMessage[reason=" + reason + "]";
    }
}
