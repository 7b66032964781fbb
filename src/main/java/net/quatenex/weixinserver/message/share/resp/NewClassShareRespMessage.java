/*
 * Answers a share or comment request with a result code and a text: write sends the int first and
 * then the string through the base class's writeString, and read takes them back in that same
 * order.
 */
package net.quatenex.weixinserver.message.share.resp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 发分享或评论的结果。type：1成功（评论时message为评论的JSON），其余为失败代码，message为说明
 */
public class NewClassShareRespMessage extends AbstractMessage {

	private int type;
	private String message;

	public NewClassShareRespMessage() {
	}

	public NewClassShareRespMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public int getCommand() {
		return -23;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// The order int-then-string is the wire layout; changing it here without changing read in
		// step breaks decoding on the other end.
		out.writeInt(type);
		writeString(out, message);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		type = in.readInt();
		message = readString(in);
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
