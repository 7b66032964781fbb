/*
 * Request naming a chat message by target kind and message id, command 12, answered by command
 * -12.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.entity.ToType;

/**
 * 取聊天图片的原图，回应为ImageRespMessage
 */
public class ImageMessage extends AbstractMessage {

	/**
	 * Sent and read back but has no getter, so a decoded instance does not expose it.
	 */
	private int toType;
	private String msgId;

	public ImageMessage() {
	}

	public ImageMessage(ToType toType, String msgId) {
		// A null toType throws NullPointerException.
		this.toType = toType.getValue();
		this.msgId = msgId;
	}

	@Override
	public int getCommand() {
		return 12;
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

	public String getMsgId() {
		return msgId;
	}
}
