/*
 * Friend request pushed by the server, command 15, answered by command -15. It has no explicit
 * constructor: the sender fills it through setters, and the registry's blank instance fills it
 * through read. The four fields go out in the same order they are read back.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 服务器推送的好友请求，客户端回复ToRequestFriendRespMessage
 */
public class ToRequestFriendMessage extends AbstractMessage {

	private String id;
	private String fromAccountId;
	private String verifyMessage;
	private Date creationTime;

	@Override
	public int getCommand() {
		return 15;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, id);
		writeString(out, fromAccountId);
		writeString(out, verifyMessage);
		// A null creationTime is sent as -1 and read back as null.
		writeDate(out, creationTime);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		id = readString(in);
		fromAccountId = readString(in);
		verifyMessage = readString(in);
		creationTime = readDate(in);
	}

	public String getId() {
		return id;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public String getVerifyMessage() {
		return verifyMessage;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public void setVerifyMessage(String verifyMessage) {
		this.verifyMessage = verifyMessage;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
}
