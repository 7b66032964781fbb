package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 多客户端共用的消息处理回调，name为收到消息的客户端名称
 */
public interface WpcfMultiClientHandler {

    void receivedMessage(IoSession ioSession, String name, String sequence, int command, byte[] body);

    void messageResponsed(String name, String sequence, int command, byte[] body);
}
