/*
 * Reads and inserts or updates rows of msg_group, which holds an id, a name and a member_hash.
 * Each call takes the inherited lock, opens and closes the database itself, and logs a failure
 * instead of throwing it.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import net.quatenex.szxy.zjcu.android.entity.MsgGroup;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 消息组表dao
 * 
 */
public class MsgGroupDaoAdapter extends BasicDao2 {

	/**
	 * Returns null when no group has the id or when the query fails. Only id, member_hash and name
	 * are copied into the object.
	 */
	public MsgGroup getGroup(String groupId) {
		MsgGroup group = null;
		try {
			lock.lock();
			SQLiteDatabase db = openSQLiteDatabase();
			Cursor cursor = db.query("msg_group", MsgGroup.getAllColumns(), "id=?", new String[] { groupId }, null,
					null, null);
			if (cursor.moveToNext()) {
				group = new MsgGroup();
				group.setId(cursor.getString(cursor.getColumnIndex("id")));
				group.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
				group.setName(cursor.getString(cursor.getColumnIndex("name")));
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}

		return group;
	}
	
	/**
	 * 添加新的组，或者在名称和Hash都不为空时更新已有的组
	 */
	public void addOrModifyGroup(MsgGroup group) {
		if (group == null) {
			return;
		}

		boolean isInsert = false;
		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = openSQLiteDatabase();
			db.beginTransaction();
			Cursor cursor = db.query("msg_group", new String[] { "id" }, "id=?", new String[] { group.getId() }, null,
					null, null);
			// An empty cursor means the id is new. The check and the write share one transaction,
			// which is rolled back if the insert or update throws.
			isInsert = !cursor.moveToNext();
			cursor.close();

			if (isInsert) {
				db.insert("msg_group", null, group.toContentValues());
			} else if (!StringUtils.isEmpty(group.getName()) && !StringUtils.isEmpty(group.getMemberHash())) {
				ContentValues values = new ContentValues();
				if (!StringUtils.isEmpty(group.getName())) {
					values.put("name", group.getName());
				}
				if (!StringUtils.isEmpty(group.getMemberHash())) {
					values.put("member_hash", group.getMemberHash());
				}
				db.update("msg_group", values, "id=?", new String[] { group.getId() });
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
