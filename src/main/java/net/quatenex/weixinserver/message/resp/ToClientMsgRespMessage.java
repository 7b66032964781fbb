/*
 * Receipt with command -11 for a pushed chat message: target kind as an int, then the message id.
 * There are no getters, so a decoded instance exposes neither field.
 */
package net.quatenex.weixinserver.message.resp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 客户端收到ToClientMsgMessage后的回执
 */
public class ToClientMsgRespMessage extends AbstractMessage {

	private int toType;
	private String msgId;

	public ToClientMsgRespMessage() {
	}

	public ToClientMsgRespMessage(int toType, String msgId) {
		this.toType = toType;
		this.msgId = msgId;
	}

	@Override
	public int getCommand() {
		return -11;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		out.writeInt(toType);
		writeString(out, msgId);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		toType = in.readInt();
		msgId = readString(in);
	}
}
