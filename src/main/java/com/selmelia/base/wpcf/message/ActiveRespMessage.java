package com.selmelia.base.wpcf.message;

/**
 * 心跳回应（客户端回复，序列号同请求）
 */
public class ActiveRespMessage extends AbstractMessage {
}
