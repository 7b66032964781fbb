/*
 * Maintains msg_group_member rows that link a group id to account ids. It can list a group's
 * accounts, replace a group's whole membership, or add only the members that are missing. Each
 * call takes the inherited lock and opens and closes the database itself. The two writers run in a
 * transaction that rolls back if anything throws, and errors are only logged.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.ArrayList;
import java.util.Set;

import net.quatenex.szxy.zjcu.android.entity.MsgGroupMember;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

/**
 * 消息组成员表dao
 * 
 */
public class MsgGroupMemberDaoAdapter extends BasicDao2 {

	/**
	 * 获取群组成员的帐号ID列表
	 */
	public ArrayList<String> getMemberAccountIds(String groupId) {
		// Account ids come back in cursor order, and the list may be empty. On failure, the ids
		// read so far are returned.
		ArrayList<String> accountIds = new ArrayList<String>();

		try {
			lock.lock();

			SQLiteDatabase db = openSQLiteDatabase();
			Cursor cursor = db.query("msg_group_member", MsgGroupMember.getAllColumns(), "group_id=?",
					new String[] { groupId }, null, null, null);

			while (cursor.moveToNext()) {
				String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
				accountIds.add(accountId);
			}
			cursor.close();

		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}

		return accountIds;
	}

	/**
	 * 移除并添加群组成员
	 */
	public void removeAndAddGroupMembers(String groupId, Set<String> accountIds) {
		// A null or empty set returns before the table is touched, so passing no accounts can
		// never clear a group's existing members.
		if (accountIds == null || accountIds.size() == 0) {
			return;
		}

		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = openSQLiteDatabase();
			db.beginTransaction();
			// The delete and the inserts share one transaction. If any insert throws, the rollback
			// restores the old membership instead of leaving the group empty.
			db.delete("msg_group_member", "group_id=?", new String[] { groupId });
			for (String accountId : accountIds) {
				MsgGroupMember groupMember = new MsgGroupMember(groupId, accountId);
				db.insert("msg_group_member", null, groupMember.toContentValues());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	/**
	 * 添加群组成员
	 */
	public void addGroupMembersIfNotExists(String groupId, Set<String> accountIds) {
		if (accountIds == null || accountIds.size() == 0) {
			return;
		}

		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = openSQLiteDatabase();
			db.beginTransaction();
			for (String accountId : accountIds) {
				boolean isExist = false;
				// Existence is checked per group and account pair. Pairs already stored are left
				// alone, and, unlike removeAndAddGroupMembers, no member is ever removed.
				Cursor cursor = db.query("msg_group_member", MsgGroupMember.getAllColumns(),
						"group_id=? AND account_id=?", new String[] { groupId, accountId }, null, null, null);
				while(cursor.moveToNext()) {
					isExist = true;
					break;
				}
				cursor.close();
				
				if(!isExist) {
					MsgGroupMember groupMember = new MsgGroupMember(groupId, accountId);
					db.insert("msg_group_member", null, groupMember.toContentValues());
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

}
