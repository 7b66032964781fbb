/*
 * Answers a praise request with the same layout as the share response, an int code followed by a
 * string written with the base class's helpers, under its own command -24.
 */
package net.quatenex.weixinserver.message.share.resp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 点赞的结果。type：1成功（message为JSON {"praiseList": 点赞人姓名以空格分隔}），3失败
 */
public class PraiseRespMessage extends AbstractMessage {

	private int type;
	private String message;

	public PraiseRespMessage() {
	}

	public PraiseRespMessage(int type, String message) {
		this.type = type;
		this.message = message;
	}

	@Override
	public int getCommand() {
		return -24;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		out.writeInt(type);
		writeString(out, message);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		type = in.readInt();
		// message holds whatever readString returns; nothing here parses or checks the JSON that
		// the class comment describes.
		message = readString(in);
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
