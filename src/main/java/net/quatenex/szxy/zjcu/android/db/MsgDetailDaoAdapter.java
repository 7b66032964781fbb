/*
 * Stores chat messages in the msg_detail table and reads them back by conversation, by id or by
 * account. Flag changes, receive-time changes and deletes go through BasicDao2's update and delete
 * helpers. The batch insert and the reads take the inherited lock and open the database
 * themselves, and they always close it and unlock in finally. Any exception there is logged and
 * swallowed, so callers get a list or null instead of an error. Reads also attach a content object
 * for some message types: an image gets a drawable loaded from the stored content, and a voice
 * message keeps its content string.
 */
package net.quatenex.szxy.zjcu.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.FileUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;

/**
 * 消息明细Dao
 *
 */
public class MsgDetailDaoAdapter extends BasicDao2 {
    /**
     * 添加消息明细
     * 先查询一次是否已经存在了，如果已经存在则忽略
     */
    public void addDetails(MsgDetail... details) {
        // A null varargs array is ignored. An empty array still opens the database and commits an
        // empty transaction.
        if (details == null) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            // The lock is held across opening, the transaction and closing, so other users of the
            // same lock cannot open or close the database in between. The unlock in finally
            // releases it on every path.
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();

            for (MsgDetail detail : details) {
                boolean isExist = false;
                // Each detail is checked by id inside the same transaction, and an existing id is
                // skipped rather than overwritten. If two details in one call share an id, only
                // the first is inserted, because the second check sees the first insert through
                // the open transaction.
                Cursor cursor = db.query("msg_detail", new String[] { "id" }, "id=?", new String[] { detail.getId() },
                        null, null, null);
                while (cursor.moveToNext()) {
                    isExist = true;
                    break;
                }
                cursor.close();
                if (!isExist) {
                    db.insert("msg_detail", null, detail.toContentValues());
                }
            }
            // This is reached only if every check and insert finished. Otherwise endTransaction in
            // finally rolls back all inserts made by this call.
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
     * 设置消息为已读
     */
    public void modifyMsgReaded(String msgId) {
        ContentValues values = new ContentValues();
        // is_readed holds 1 or 0. Nothing in this class writes 0 to it, so a message cannot be set
        // back to unread here.
        values.put("is_readed", 1);
        update("msg_detail", values, "id=?", new String[] { msgId });
    }

    /**
     * 修改接收时间
     */
    public void modifyMsgTime(String msgId, Date time) {
        ContentValues values = new ContentValues();
        // The time is written as text by the app's DateUtils.date2String. The reads below parse it
        // back with string2DateTime and sort on this text column.
        values.put("receive_time", DateUtils.date2String(time));
        update("msg_detail", values, "id=?", new String[] { msgId });
    }

    /**
     * 设置消息为已发送
     */
    public void modifyMsgSent(String msgId) {
        ContentValues values = new ContentValues();
        values.put("is_sent", 1);
        update("msg_detail", values, "id=?", new String[] { msgId });
    }

    /**
     * 设置消息正在发送
     */
    public void modifyMsgSending(String msgId, boolean isSending) {
        ContentValues values = new ContentValues();
        // Unlike the read and sent flags, this flag can be cleared by passing false.
        values.put("is_sending", isSending ? 1 : 0);
        update("msg_detail", values, "id=?", new String[] { msgId });
    }

    /**
     * 删除某个消息
     */
    public void removeMsg(String msgId) {
        delete("msg_detail", "id=?", new String[] { msgId });
    }

    /**
     * 删除某一群组或某个人的聊天记录
     */
    public void removeMsgsByToIdAndAccountId(String accountId, int toType, String toId) {
        // The argument array is not in parameter order. It binds toId, accountId, then toType as
        // text, to match the placeholders in the clause.
        delete("msg_detail", "to_id=? AND account_id=? AND to_type=?", new String[] { toId, accountId,
                String.valueOf(toType) });
    }

    /**
     * 修改某个聊天窗口所有图片或文字消息为已读状态
     */
    public void modifyMsgReadedOfAllImageOrTextMsgs(String accountId, int toType, String toId) {
        ContentValues values = new ContentValues();
        values.put("is_readed", 1);
        // Only rows whose msg_type is one of the listed codes are marked. Messages of other types
        // in the same conversation keep their read state.
        update("msg_detail", values, "account_id=? AND msg_type IN(1,2,4,5) AND to_type=? AND to_id=?",
                new String[] { accountId, String.valueOf(toType), toId });
    }

    /**
     * 获取消息列表
     * 
     * @param accountId 我的帐号ID
     * @param toType MsgDestType
     * @param toId 般是群组ID
     */
    public List<MsgDetail> getMsgDetails(String accountId, int toType, String toId) {
        // 查询制定消息
        List<MsgDetail> details = new ArrayList<MsgDetail>();
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Rows are fetched newest first by receive_time and reversed after the loop. For
            // example, times 10:05, 10:03, 10:01 come out of the query in that order and are
            // returned as 10:01, 10:03, 10:05, oldest to newest.
            Cursor cursor = db.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=?",
                    new String[] { accountId, String.valueOf(toType), toId }, null, null, "receive_time desc");
            while (cursor.moveToNext()) {
                MsgDetail detail = new MsgDetail();
                detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                detail.setId(cursor.getString(cursor.getColumnIndex("id")));
                detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
                detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
                detail.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                detail.setSending(cursor.getInt(cursor.getColumnIndex("is_sending")) == 1);

                details.add(detail);
            }
            cursor.close();

            Collections.reverse(details);
            // Content objects are attached after the cursor is closed. An image loads a drawable
            // from the path in content, a video loads one keyed by the message id, and a voice
            // message keeps its content as is. Any other type gets no content object.
            for (MsgDetail detail : details) {
                if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                    detail.setContentObj(FileUtils.getDrawable(detail.getContent()));
                } else if (detail.getMsgType() == MsgType.VOICE.getValue()) { // 语音
                    detail.setContentObj(detail.getContent());
                } else if (detail.getMsgType() == MsgType.VIDEO.getValue()) { // 视频
                    detail.setContentObj(FileUtils.getDrawable(detail.getId()));
                }
            }
        } catch (Exception e) {
            // If a failure happens partway through, the rows already read are still returned,
            // possibly unreversed and without content objects.
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return details;
    }

    /**
     * Returns null when no row has msgId. Unlike getMsgDetails, file_name and is_sending are not
     * read, and a video message gets no content object.
     */
    public MsgDetail getMsgDetail(String msgId) {
        MsgDetail detail = null;
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("msg_detail", MsgDetail.getAllColumns(), "id=?", new String[] { msgId }, null,
                    null, null);
            if (cursor.moveToNext()) {
                detail = new MsgDetail();
                detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                detail.setId(cursor.getString(cursor.getColumnIndex("id")));
                detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
                detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
            }
            cursor.close();
            if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                detail.setContentObj(FileUtils.getDrawable(detail.getContent()));
            } else if (detail.getMsgType() == MsgType.VOICE.getValue()) { // 语音
                detail.setContentObj(detail.getContent());
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return detail;
    }

    /**
     * 删除该用户所有消息
     */
    public void removeAllMsgDetailByAccountId(String accountId) {
        // Removes the account's messages in every conversation with a single delete.
        delete("msg_detail", "account_id=? ", new String[] { accountId });
    }

    /**
     * 获取消息列表
     * 
     * @param accountId 我的帐号ID
     */
    public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
        // 查询制定消息
        List<MsgDetail> details = new ArrayList<MsgDetail>();
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Every message of the account regardless of conversation, kept newest first; only a
            // voice message gets its content object (its file name, as in getMsgDetails).
            Cursor cursor = db.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? ",
                    new String[] { accountId }, null, null, "receive_time desc");

            // file_name and is_sending are not read here, so those fields stay unset on every
            // entry in this list.
            while (cursor.moveToNext()) {
                MsgDetail detail = new MsgDetail();
                detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
                detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
                detail.setId(cursor.getString(cursor.getColumnIndex("id")));
                detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
                detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
                detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                detail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
                detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
                detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
                if (detail.getMsgType() == MsgType.VOICE.getValue()) {
                    detail.setContentObj(detail.getContent());
                }
                details.add(detail);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return details;
    }

}
