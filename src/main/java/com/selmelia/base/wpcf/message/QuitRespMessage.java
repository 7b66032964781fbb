package com.selmelia.base.wpcf.message;

/**
 * 退出回应（客户端回复，序列号同QuitMessage）
 */
public class QuitRespMessage extends AbstractMessage {
}
