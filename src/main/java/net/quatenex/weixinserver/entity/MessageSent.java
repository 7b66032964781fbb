/*
 * Mutable record of one outgoing message: the message, the sender and recipient account ids, when
 * it was sent and how many times. addSentCount raises the count in place, so a caller can keep one
 * instance across repeated sends.
 */
package net.quatenex.weixinserver.entity;

import java.util.Date;

import net.quatenex.weixinserver.message.AbstractMessage;

public class MessageSent {
	
	private int sentCount;
	private Date sentTime;
	private AbstractMessage message;
	private String toAccountId;
	private String fromAccountId;
	
	public MessageSent() {
	}
	
	/**
	 * Note the argument order: the recipient id comes before the message and the sender id is
	 * last, unlike the order of the fields.
	 */
	public MessageSent(int sentCount, Date sentTime, String toAccountId, AbstractMessage message, String fromAccountId) {
		this.sentCount = sentCount;
		this.sentTime = sentTime;
		this.toAccountId = toAccountId;
		this.message = message;
		this.fromAccountId = fromAccountId;
	}
	
	
	/**
	 * Adds one; a record built with the no-arg constructor starts from 0.
	 */
	public void addSentCount() {
		this.sentCount++;
	}
	
	
	public int getSentCount() {
		return sentCount;
	}
	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}
	public Date getSentTime() {
		return sentTime;
	}
	public void setSentTime(Date sentTime) {
		this.sentTime = sentTime;
	}
	
	public AbstractMessage getMessage() {
		return message;
	}

	public void setMessage(AbstractMessage message) {
		this.message = message;
	}

	public String getToAccountId() {
		return toAccountId;
	}
	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}
	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

}
