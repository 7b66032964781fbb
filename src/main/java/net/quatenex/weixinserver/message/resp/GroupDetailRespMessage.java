/*
 * Response with command -14 to the group lookup: group id, name, member hash and the member id
 * list, written and read in that order.
 */
package net.quatenex.weixinserver.message.resp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 群信息：群名、群成员hash和成员账号id
 */
public class GroupDetailRespMessage extends AbstractMessage {

	private String groupId;
	private String groupName;
	private String groupMemberHash;
	/**
	 * Sent as a count followed by each id; a null list is count -1 and reads back null, and null
	 * ids inside survive as length -1.
	 */
	private List<String> memberAccountIds;

	public GroupDetailRespMessage() {
	}

	public GroupDetailRespMessage(String groupId, String groupName, String groupMemberHash, List<String> memberAccountIds) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupMemberHash = groupMemberHash;
		this.memberAccountIds = memberAccountIds;
	}

	@Override
	public int getCommand() {
		return -14;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		writeString(out, groupId);
		writeString(out, groupName);
		writeString(out, groupMemberHash);
		// The list goes last, so its count is read only after the three strings.
		writeStrings(out, memberAccountIds);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		groupId = readString(in);
		groupName = readString(in);
		groupMemberHash = readString(in);
		memberAccountIds = readStrings(in);
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public List<String> getMemberAccountIds() {
		return memberAccountIds;
	}
}
