/*
 * Chat message pushed by the server to a recipient: message id, sender, target kind, group id,
 * message kind, content, file format, send time and the group's member hash. Unlike the
 * client-side message, the target and message kinds are plain ints from the start. The nine fields
 * are written and read in one fixed order under command 11, and the receipt is command -11
 * carrying the target kind and message id.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 服务器推给接收方的聊天消息。群消息带groupId和当前的群成员hash
 */
public class ToClientMsgMessage extends AbstractMessage {

	private String msgId;
	private String fromAccountId;
	private int toType;
	private String groupId;
	private int msgType;
	private byte[] content;
	private String fileFormat;
	/**
	 * Sent as eight bytes of epoch milliseconds, with -1 standing for null.
	 */
	private Date sendTime;
	private String groupMemberHash;

	public ToClientMsgMessage() {
	}

	public ToClientMsgMessage(String msgId, String fromAccountId, int toType, String groupId, int msgType,
			byte[] content, String fileFormat, Date sendTime, String groupMemberHash) {
		this.msgId = msgId;
		this.fromAccountId = fromAccountId;
		this.toType = toType;
		this.groupId = groupId;
		this.msgType = msgType;
		this.content = content;
		this.fileFormat = fileFormat;
		this.sendTime = sendTime;
		this.groupMemberHash = groupMemberHash;
	}

	@Override
	public int getCommand() {
		return 11;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// Any change to this order or to a field's type must be mirrored in read, or every later
		// field decodes wrongly.
		writeString(out, msgId);
		writeString(out, fromAccountId);
		out.writeInt(toType);
		writeString(out, groupId);
		out.writeInt(msgType);
		// Null content goes out as length -1 and reads back as null.
		writeBytes(out, content);
		writeString(out, fileFormat);
		writeDate(out, sendTime);
		writeString(out, groupMemberHash);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		msgId = readString(in);
		fromAccountId = readString(in);
		toType = in.readInt();
		groupId = readString(in);
		msgType = in.readInt();
		content = readBytes(in);
		fileFormat = readString(in);
		sendTime = readDate(in);
		groupMemberHash = readString(in);
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public int getToType() {
		return toType;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getMsgType() {
		return msgType;
	}

	public byte[] getContent() {
		return content;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}
}
