/*
 * Chat message sent by a client: sender, target kind and id, message kind, raw content and a file
 * name. The constructor stores the two enums as their int values, so the wire and the getters deal
 * only in ints. write and read keep the same six-field order under command 10.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 客户端发出的聊天消息。fileName：图片"jpg"，语音"amr"，视频"视频id.扩展名"，其余为空串
 */
public class FromClientMsgMessage extends AbstractMessage {

	private String fromAccountId;
	private int toType;
	private String toId;
	private int msgType;
	private byte[] content;
	private String fileName;

	/**
	 * Used by the registry in AbstractMessage, which builds a blank instance and fills it through
	 * read.
	 */
	public FromClientMsgMessage() {
	}

	public FromClientMsgMessage(String fromAccountId, ToType toType, String toId, MsgType msgType, byte[] content,
			String fileName) {
		this.fromAccountId = fromAccountId;
		// A null toType or msgType throws NullPointerException here.
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		this.content = content;
		this.fileName = fileName;
	}

	@Override
	public int getCommand() {
		return 10;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// Order is string, int, string, int, byte array, string; read must follow it exactly.
		writeString(out, fromAccountId);
		out.writeInt(toType);
		writeString(out, toId);
		out.writeInt(msgType);
		// Null content is sent as length -1 and read back as null.
		writeBytes(out, content);
		writeString(out, fileName);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		fromAccountId = readString(in);
		toType = in.readInt();
		toId = readString(in);
		msgType = in.readInt();
		content = readBytes(in);
		fileName = readString(in);
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public int getToType() {
		return toType;
	}

	public String getToId() {
		return toId;
	}

	public int getMsgType() {
		return msgType;
	}

	public byte[] getContent() {
		return content;
	}

	public String getFileName() {
		return fileName;
	}
}
