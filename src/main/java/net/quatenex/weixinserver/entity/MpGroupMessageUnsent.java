/*
 * Serializable pair that links a group message id to a recipient account id, with an int
 * isNotified marker. It is built either empty and filled through setters, or all at once through
 * the three-argument constructor.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * @class: MpGroupMessageUnsent 
 * @description: 用来记录公众号群发消息未发到的校园号，仅仅用来推送群发消息
 */
public class MpGroupMessageUnsent implements Serializable {
	
	private static final long serialVersionUID = 2107952350893804544L;
	
	private String groupMessageId;
	
	private String toAccountId;
	
	/**
	 * Stored as an int rather than a boolean; this class accepts any value.
	 */
	private int isNotified;
	
	public MpGroupMessageUnsent() {
		super();
	}

	public MpGroupMessageUnsent(String groupMessageId, String toAccountId, int isNotified) {
		super();
		this.groupMessageId = groupMessageId;
		this.toAccountId = toAccountId;
		this.isNotified = isNotified;
	}

	public String getGroupMessageId() {
		return groupMessageId;
	}

	public void setGroupMessageId(String groupMessageId) {
		this.groupMessageId = groupMessageId;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public int getIsNotified() {
		return isNotified;
	}

	public void setIsNotified(int isNotified) {
		this.isNotified = isNotified;
	}

}
