/*
 * Group lookup request carrying only a group id under command 14, answered by command -14. The
 * body is one length-prefixed UTF-8 string, or length -1 when the id is null.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 取群信息，回应为GroupDetailRespMessage
 */
public class GroupDetailMessage extends AbstractMessage {

	private String groupId;

	public GroupDetailMessage() {
	}

	public GroupDetailMessage(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public int getCommand() {
		return 14;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, groupId);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		groupId = readString(in);
	}

	public String getGroupId() {
		return groupId;
	}
}
