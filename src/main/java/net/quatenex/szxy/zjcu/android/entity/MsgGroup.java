/*
 * Models a chat group row with an id, a name and a member hash, and turns it into ContentValues
 * under the column names that getAllColumns returns. TABLE_NAME names the table; the three column
 * names here and in toContentValues must stay the same.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

/**
 * 聊天组（表msg_group）
 */
public class MsgGroup {

	private String id;

	private String name;

	private String memberHash;

	public final static String TABLE_NAME = "msg_group";

	public MsgGroup() {
	}

	/**
	 * Sets all three fields at once; the no-argument constructor leaves them null.
	 */
	public MsgGroup(String id, String name, String memberHash) {
		this.id = id;
		this.name = name;
		this.memberHash = memberHash;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemberHash() {
		return memberHash;
	}

	public void setMemberHash(String memberHash) {
		this.memberHash = memberHash;
	}

	public static String[] getAllColumns() {
		return new String[] { "id", "name", "member_hash" };
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("name", name);
		cv.put("member_hash", memberHash);
		return cv;
	}

}
