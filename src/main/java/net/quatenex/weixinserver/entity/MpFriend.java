/*
 * Serializable link from an account to a friend account, with a friendHash string carried
 * alongside; the class only stores and returns these values.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * @class: MpFriend 
 * @description: 公众号好友
 */
public class MpFriend implements Serializable {

	/**
	 * Fixed serialization version; changing it stops instances serialized earlier from being read
	 * back.
	 */
	private static final long serialVersionUID = -3558931561961067233L;

	private String accountId;
	
	private String friendAccountid;
	
	private String friendHash;
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getFriendAccountid() {
		return friendAccountid;
	}

	public void setFriendAccountid(String friendAccountid) {
		this.friendAccountid = friendAccountid;
	}

	public String getFriendHash() {
		return friendHash;
	}

	public void setFriendHash(String friendHash) {
		this.friendHash = friendHash;
	}

}
