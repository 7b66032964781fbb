package com.selmelia.base.wpcf.message;

/**
 * 心跳请求（服务端发出）
 */
public class ActiveMessage extends AbstractMessage {
}
