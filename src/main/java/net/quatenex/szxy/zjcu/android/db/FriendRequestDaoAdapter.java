/*
 * Upserts one friend request into friend_request by its id under the dao's lock and inside a
 * transaction, logging and swallowing any error.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import net.quatenex.szxy.zjcu.android.entity.FriendRequest;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

/**
 * 好友请求表friend_request的dao
 * 
 */
public class FriendRequestDaoAdapter extends BasicDao2 {

	/**
	 * 添加好友请求，同id的请求已存在时整行覆盖
	 */
	public void addOrModifyFriendRequset(FriendRequest friendRequest) {
		// A null request is ignored without opening the database.
		if (friendRequest == null) {
			return;
		}

		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = openSQLiteDatabase();
			db.beginTransaction();
			Cursor cursor = db.query(FriendRequest.TABLE_NAME, new String[] { FriendRequest.ID }, "id=?",
					new String[] { friendRequest.getId() }, null, null, null);
			boolean exists = cursor.moveToNext();
			cursor.close();
			if (exists) {
				db.update(FriendRequest.TABLE_NAME, friendRequest.toContentValues(), "id=?",
						new String[] { friendRequest.getId() });
			} else {
				db.insert(FriendRequest.TABLE_NAME, null, friendRequest.toContentValues());
			}
			// If the query or the write throws, this line is skipped and endTransaction rolls the
			// change back, so nothing is stored and the caller is not told.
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
