package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 服务端消息处理回调
 */
public interface WpcfServerHandler {

    /**
     * 用户密码登录时取用户密码
     *
     * @return 密码，null表示用户不存在
     */
    String getUserPassword(String userName, byte[] extendedInformation);

    /**
     * token登录时校验token
     */
    boolean verifyToken(String userName, String token, byte[] extendedInformation);

    /**
     * 收到已登录用户发来的消息（command大于等于0）
     */
    void receivedMessage(IoSession session, String userName, String sequence, int command, byte[] body);

    /**
     * 收到已登录用户的回应（command小于0）
     */
    void messageResponsed(String userName, String sequence, int command, byte[] body);

    /**
     * 用户连接关闭，未登录的连接userName为空串
     */
    void onUserSessionClosed(String userName);
}
