/*
 * Request that either creates a group or adds members to one, chosen by a flag sent first; both
 * cases share the same four fields and wire order. Command 13 pairs with the -13 response.
 */
package net.quatenex.weixinserver.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 建群（create为true，groupId为空）或向群里加成员（create为false，groupName为空），回应为GroupCreateRespMessage
 */
public class GroupCreateMessage extends AbstractMessage {

	private boolean create;
	private String groupId;
	private List<String> memberAccountIds;
	private String groupName;

	public GroupCreateMessage() {
	}

	public GroupCreateMessage(boolean create, String groupId, List<String> memberAccountIds, String groupName) {
		this.create = create;
		this.groupId = groupId;
		this.memberAccountIds = memberAccountIds;
		this.groupName = groupName;
	}

	@Override
	public int getCommand() {
		return 13;
	}

	@Override
	protected void write(DataOutputStream out) throws IOException {
		// One byte, read back as true for any nonzero value.
		out.writeBoolean(create);
		writeString(out, groupId);
		// Count, then each id; a null list sends -1 and reads back null, while an empty list reads
		// back empty.
		writeStrings(out, memberAccountIds);
		// Goes last, so read takes it only after the member list has been fully consumed.
		writeString(out, groupName);
	}

	@Override
	protected void read(DataInputStream in) throws IOException {
		create = in.readBoolean();
		groupId = readString(in);
		memberAccountIds = readStrings(in);
		groupName = readString(in);
	}

	public boolean isCreate() {
		return create;
	}

	public String getGroupId() {
		return groupId;
	}

	public List<String> getMemberAccountIds() {
		return memberAccountIds;
	}

	public String getGroupName() {
		return groupName;
	}
}
