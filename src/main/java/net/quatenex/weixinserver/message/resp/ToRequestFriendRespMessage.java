/*
 * Receipt with command -15 for a pushed friend request, carrying one account id as a
 * length-prefixed UTF-8 string, null sent as length -1. The field has no getter, so a decoded
 * instance exposes nothing.
 */
package net.quatenex.weixinserver.message.resp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 客户端收到好友请求后的回执
 */
public class ToRequestFriendRespMessage extends AbstractMessage {

	private String fromAccountId;

	public ToRequestFriendRespMessage() {
	}

	public ToRequestFriendRespMessage(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	@Override
	public int getCommand() {
		return -15;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, fromAccountId);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		fromAccountId = readString(in);
	}
}
