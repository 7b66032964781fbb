/*
 * Carries one row of the home-screen message summary: a message kind as a raw int, its send time
 * and text, the sender and receiver names, and an unread count. msgType is a plain int rather than
 * a MessageType, and this class does no mapping between the two.
 */
package net.quatenex.szxy.zjcu.android.entity;

/**
 * 首页各类消息的最新一条及未读数
 */
public class MessageDto {

	private int msgType;

	/**
	 * Kept as text; nothing here parses or checks its format.
	 */
	private String sendTime;

	private String realContent;

	private String senderName;

	private String receiverName;

	/**
	 * Defaults to 0 when never set.
	 */
	private int unReadMsgCount;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getRealContent() {
		return realContent;
	}

	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}

}
