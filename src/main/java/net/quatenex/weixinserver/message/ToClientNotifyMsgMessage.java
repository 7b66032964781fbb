/*
 * Server push with command 16 whose whole body is one length-prefixed UTF-8 string; a null content
 * travels as length -1 and reads back as null.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 服务器推送的通知，客户端显示为系统通知
 */
public class ToClientNotifyMsgMessage extends AbstractMessage {

	private String content;

	public ToClientNotifyMsgMessage() {
	}

	public ToClientNotifyMsgMessage(String content) {
		this.content = content;
	}

	@Override
	public int getCommand() {
		return 16;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, content);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		content = readString(in);
	}

	public String getContent() {
		return content;
	}
}
