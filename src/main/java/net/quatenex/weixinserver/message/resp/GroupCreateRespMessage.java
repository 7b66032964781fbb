/*
 * Response with command -13, the negative of the create-or-add request's 13. The body is one
 * boolean byte, then the group id and the member hash as length-prefixed strings, either of which
 * may be null as length -1.
 */
package net.quatenex.weixinserver.message.resp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 建群或加成员的结果，带群id和新的群成员hash
 */
public class GroupCreateRespMessage extends AbstractMessage {

	private boolean success;
	private String groupId;
	private String groupMemberHash;

	public GroupCreateRespMessage() {
	}

	public GroupCreateRespMessage(boolean success, String groupId, String groupMemberHash) {
		this.success = success;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
	}

	@Override
	public int getCommand() {
		return -13;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// One byte; read back as true for any nonzero value.
		out.writeBoolean(success);
		writeString(out, groupId);
		writeString(out, groupMemberHash);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		success = in.readBoolean();
		groupId = readString(in);
		groupMemberHash = readString(in);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}
}
