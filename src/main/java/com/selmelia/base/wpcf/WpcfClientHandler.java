package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 客户端消息处理回调
 */
public interface WpcfClientHandler {

    /**
     * 收到服务端发来的消息（command大于等于0）
     */
    void receivedMessage(IoSession ioSession, String name, String sequence, int command, byte[] body);

    /**
     * 收到服务端的回应（command小于0），sequence为请求的序列号
     */
    void messageResponsed(String name, String sequence, int command, byte[] body);

    /**
     * 同名用户登录，被服务端踢掉
     */
    void kickedOutByServer();
}
