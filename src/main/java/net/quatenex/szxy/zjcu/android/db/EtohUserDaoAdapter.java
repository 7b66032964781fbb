/*
 * Reads and upserts rows of the etoh_user table by account_id. Every method takes the inherited
 * lock and opens the database. In finally it closes the database and releases the lock, so calls
 * on this dao run one at a time. Exceptions are logged and swallowed: a failed write gives the
 * caller no sign, and a failed read returns whatever was collected before the error.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

/**
 * 用户表etoh_user的dao，以account_id为键
 * 
 */
public class EtohUserDaoAdapter extends BasicDao2 {

	/**
	 * 添加用户，已存在（同account_id）的则更新
	 */
	public void addOrModifyEtohUsers(EtohUser... etohUsers) {
		// Null or empty input returns before the lock is taken or the database is opened.
		if (etohUsers == null || etohUsers.length == 0) {
			return;
		}

		SQLiteDatabase db = null;
		try {
			lock.lock();
			db = openSQLiteDatabase();
			// One transaction covers the whole batch. If any query, update or insert throws,
			// setTransactionSuccessful is skipped and endTransaction rolls back every row of this
			// call; with three users, a failure on the second saves none of them.
			db.beginTransaction();
			for (EtohUser etohUser : etohUsers) {
				// Null entries are skipped rather than failing the batch.
				if (etohUser == null) {
					continue;
				}
				// The existence check and the write both happen while the lock is held; an
				// existing row is updated with every column from toContentValues.
				Cursor cursor = db.query(EtohUser.TABLE_NAME, new String[] { EtohUser.ACCOUNT_ID }, "account_id=?",
						new String[] { etohUser.getAccountId() }, null, null, null);
				boolean exists = cursor.moveToNext();
				cursor.close();
				if (exists) {
					db.update(EtohUser.TABLE_NAME, etohUser.toContentValues(), "account_id=?",
							new String[] { etohUser.getAccountId() });
				} else {
					db.insert(EtohUser.TABLE_NAME, null, etohUser.toContentValues());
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

	/**
	 * 按帐号ID取用户，返回 accountId -> 用户；本地没有的帐号不在结果中
	 */
	public Map<String, EtohUser> getEtohUsers(String... accountIds) {
		Map<String, EtohUser> result = new HashMap<String, EtohUser>();
		if (accountIds == null || accountIds.length == 0) {
			return result;
		}

		try {
			lock.lock();
			SQLiteDatabase db = openSQLiteDatabase();
			// One query per id; repeated ids collapse to a single map entry.
			for (String accountId : accountIds) {
				Cursor cursor = db.query(EtohUser.TABLE_NAME, EtohUser.getAllColumns(), "account_id=?",
						new String[] { accountId }, null, null, null);
				if (cursor.moveToNext()) {
					EtohUser user = new EtohUser();
					user.setAccountId(cursor.getString(cursor.getColumnIndex(EtohUser.ACCOUNT_ID)));
					user.setUserId(cursor.getString(cursor.getColumnIndex(EtohUser.USER_ID)));
					user.setUsername(cursor.getString(cursor.getColumnIndex(EtohUser.USERNAME)));
					user.setName(cursor.getString(cursor.getColumnIndex(EtohUser.NAME)));
					user.setOwnerType(cursor.getInt(cursor.getColumnIndex(EtohUser.OWNER_TYPE)));
					user.setExtInfo(cursor.getString(cursor.getColumnIndex(EtohUser.EXT_INFO)));
					// is_friend is stored as an integer, and only 1 reads as true.
					user.setFriend(cursor.getInt(cursor.getColumnIndex(EtohUser.IS_FRIEND)) == 1);
					user.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex(EtohUser.UPDATE_TIME))));
					user.setHeadIconUrl(cursor.getString(cursor.getColumnIndex(EtohUser.HEAD_ICON_URL)));
					result.put(user.getAccountId(), user);
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return result;
	}

	/**
	 * 给定帐号ID中本地已有的那些
	 */
	public Set<String> getExistAccountIds(String[] accountIds) {
		Set<String> result = new HashSet<String>();
		if (accountIds == null || accountIds.length == 0) {
			return result;
		}

		try {
			lock.lock();
			SQLiteDatabase db = openSQLiteDatabase();
			for (String accountId : accountIds) {
				Cursor cursor = db.query(EtohUser.TABLE_NAME, new String[] { EtohUser.ACCOUNT_ID }, "account_id=?",
						new String[] { accountId }, null, null, null);
				// The result is a set, so for input [a, a, b] with only a stored it holds just a.
				if (cursor.moveToNext()) {
					result.add(accountId);
				}
				cursor.close();
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return result;
	}
}
