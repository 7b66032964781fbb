// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * DAO base over the database registered with DBHelper.init. All DAOs share one re-entrant lock;
 * subclasses doing their own work take it around openSQLiteDatabase/closeSQLiteDatabase, and the
 * helpers below take it themselves.
 */
public class BasicDao2 {

    private static final Lock SHARED_LOCK = new ReentrantLock();

    protected final Lock lock = SHARED_LOCK;

    protected SQLiteDatabase openSQLiteDatabase() {
        return DBHelper.open();
    }

    protected void closeSQLiteDatabase() {
        DBHelper.close();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        lock.lock();
        try {
            return openSQLiteDatabase().insert(table, nullColumnHack, values);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        lock.lock();
        try {
            SQLiteDatabase database = openSQLiteDatabase();
            database.beginTransaction();
            try {
                for (ContentValues values : valuesList) {
                    database.insert(table, nullColumnHack, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return openSQLiteDatabase().update(table, values, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Runs one update per entry: valuesList.get(i) with argsList.get(i), in one transaction.
     */
    public void updateBatch(String table, List<ContentValues> valuesList, String whereClause, List<String[]> argsList) {
        lock.lock();
        try {
            SQLiteDatabase database = openSQLiteDatabase();
            database.beginTransaction();
            try {
                for (int i = 0; i < valuesList.size(); i++) {
                    database.update(table, valuesList.get(i), whereClause, argsList.get(i));
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return openSQLiteDatabase().delete(table, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, MultiRowMapper<T> mapper) {
        lock.lock();
        try {
            return mapRows(openSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy), mapper);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public <T> List<T> query(String sql, String[] selectionArgs, MultiRowMapper<T> mapper) {
        lock.lock();
        try {
            return mapRows(openSQLiteDatabase().rawQuery(sql, selectionArgs), mapper);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Maps the first row, or returns null when there is none.
     */
    public <T> T query(String sql, String[] selectionArgs, SingleRowMapper<T> mapper) {
        lock.lock();
        try {
            Cursor cursor = openSQLiteDatabase().rawQuery(sql, selectionArgs);
            try {
                return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
            } catch (SQLException e) {
                throw new android.database.SQLException("Row mapping failed: " + sql, e);
            } finally {
                cursor.close();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    private <T> List<T> mapRows(Cursor cursor, MultiRowMapper<T> mapper) {
        List<T> rows = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                rows.add(mapper.mapRow(cursor, cursor.getPosition()));
            }
        } catch (SQLException e) {
            throw new android.database.SQLException("Row mapping failed", e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
