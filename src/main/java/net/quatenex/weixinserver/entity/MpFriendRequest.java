/*
 * Serializable friend request between two accounts, holding an id, a verification message, a
 * creation time and a numeric state. The STATE_ constants use the same numbers, 0 to 4, as the
 * FriendRequestStateType codes, so a stored state can be turned into that enum with
 * FriendRequestStateType.valueOf.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * @class: MpFriendRequest 
 * @description: 公众号添加好友请求
 */
public class MpFriendRequest implements Serializable {

	public static final int STATE_WAITING_FOR_DEAL = 0;

	public static final int STATE_ALREADY_SENT = 1;

	public static final int STATE_ALREADY_NOTIFY = 2;

	public static final int STATE_AGREE = 3;

	public static final int STATE_REFUSE = 4;

	private static final long serialVersionUID = -8886698955886669736L;

	private String id;

	private String toAccountId;

	private String fromAccountid;

	/**
	 * A plain int with no check here; a value outside 0 to 4 is stored as given.
	 */
	private int state;

	private String verifyMessage;

	private Date creationTime;

	public MpFriendRequest() {

	}

	/**
	 * The fromAccountId argument is stored in the field spelled fromAccountid, which its getter
	 * and setter use.
	 */
	public MpFriendRequest(String id, String toAccountId, String fromAccountId, int state, String verifyMessage,
			Date creationTime) {
		this.id = id;
		this.toAccountId = toAccountId;
		this.fromAccountid = fromAccountId;
		this.state = state;
		this.verifyMessage = verifyMessage;
		this.creationTime = creationTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToAccountId() {
		return toAccountId;
	}

	public void setToAccountId(String toAccountId) {
		this.toAccountId = toAccountId;
	}

	public String getFromAccountid() {
		return fromAccountid;
	}

	public void setFromAccountid(String fromAccountid) {
		this.fromAccountid = fromAccountid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

}
