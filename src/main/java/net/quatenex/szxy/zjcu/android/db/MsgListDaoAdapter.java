package net.quatenex.szxy.zjcu.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;

import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;
import net.quatenex.szxy.zjcu.android.entity.MsgGroup;
import net.quatenex.szxy.zjcu.android.entity.MsgList;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

public class MsgListDaoAdapter extends BasicDao2 {

    /**
     * Inserts the row only when no msg_list entry exists for the same to_id, account_id and
     * to_type; returns true only when a row was inserted, and false for null input, an existing
     * row or any logged exception.
     */
    public boolean addMsgListIfNotExists(MsgList msgList){
        if(msgList == null){
            return false;
        }
        
        boolean flag = false;
        final Lock lock = this.lock;
        SQLiteDatabase database = null;
        try {
            // The shared lock is taken before the database is opened, so the existence check and
            // the insert cannot interleave with another call on this DAO.
            lock.lock();
            database = this.openSQLiteDatabase();
            // The query and the insert run in one transaction so no duplicate row can appear
            // between the check and the write.
            database.beginTransaction();
            
            // 查询是否已存在
            Cursor cursor = database.query("msg_list", MsgList.getAllColumns(), 
                    "to_id=? AND account_id=? AND to_type=?", new String[]{msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType())}, null, null, null);
            if(cursor.moveToNext()){
                cursor.close();
            } else{
                cursor.close();
                database.insert("msg_list", null, msgList.toContentValues());
                flag = true;
            }
            
            // Reached only when no exception was thrown; otherwise endTransaction rolls back and
            // the method still returns the current flag.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // Unlock comes last, after the transaction ends and the database closes, so the next
            // caller sees committed state.
            database.endTransaction();
            this.closeSQLiteDatabase();
            lock.unlock();
        }
        return flag;
    }
    
    /**
     * 信息列表
     */
    public List<MsgList> getMsgLists(String currentAccountId){
        final Lock lock = this.lock;
        List<MsgList> msgLists = new ArrayList<MsgList>();
        try {
            lock.lock();
            SQLiteDatabase database = this.openSQLiteDatabase();
            // The correlated subquery counts msg_detail rows with is_readed=0 that match the same
            // account, to_type and to_id as each msg_list row.
            Cursor cursor = database.rawQuery("SELECT to_id, to_type, account_id, modify_time, contact_modify_time, "
                    + " (SELECT count(1) FROM msg_detail d WHERE d.account_id=m.account_id AND d.to_type=m.to_type AND d.to_id=m.to_id AND d.is_readed=0) unreaded_num"
                    + " FROM msg_list m WHERE account_id=? ORDER BY modify_time desc", new String[]{currentAccountId});
            
            while(cursor.moveToNext()){
                MsgList msgList = new MsgList();
                msgList.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                msgList.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                msgList.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                msgList.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                msgList.setContactModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("contact_modify_time"))));
                msgList.setUnreadedNum(cursor.getInt(cursor.getColumnIndex("unreaded_num")));
                msgLists.add(msgList);
           }
            cursor.close();
            
            // 设置名称和最后一条文字
            for(MsgList msgList : msgLists){
                // 用户
                if(ToType.USER == ToType.valueOf(msgList.getToType())){
                    // A user's name comes from etoh_user keyed by account_id, so to_id holds an
                    // account id for USER entries; with no match the name stays unset.
                    Cursor userCursor = database.query("etoh_user", EtohUser.getAllColumns(), "account_id=?", new String[]{msgList.getToId()}, null, null, null);
                    if(userCursor.moveToNext()){
                        msgList.setName(userCursor.getString(userCursor.getColumnIndex("name")));
                    }
                    userCursor.close();
                }
                // 圈子
                else if(ToType.GROUP == ToType.valueOf(msgList.getToType())){
                    // A group's name comes from msg_group keyed by id; other to_type values get no
                    // name.
                    Cursor groupCursor = database.query("msg_group", MsgGroup.getAllColumns(), "id=?", new String[]{msgList.getToId()}, null, null, null);
                    if(groupCursor.moveToNext()){
                        msgList.setName(groupCursor.getString(groupCursor.getColumnIndex("name")));
                    }
                    groupCursor.close();
                }
                
                // 设置最后一条信息文字
                Cursor detailCursor = database.query("msg_detail", MsgDetail.getAllColumns(), "account_id=? AND to_type=? AND to_id=?",
                        new String[]{currentAccountId, String.valueOf(msgList.getToType()), msgList.getToId()}, 
                        null, null, "receive_time desc", "0,1");
                if(detailCursor.moveToNext()){
                    MsgType msgType = MsgType.valueOf(detailCursor.getInt(detailCursor.getColumnIndex("msg_type")));
                    // Voice, image and video show a bracketed placeholder; only TEXT shows the
                    // stored content, and any other type leaves lastMsg unset.
                    if(MsgType.VOICE == msgType){
                        msgList.setLastMsg("[语音]");
                    } else if(MsgType.IMAGE == msgType){
                        msgList.setLastMsg("[图片]");
                    } else if(MsgType.VIDEO == msgType){
                        msgList.setLastMsg("[视频]");
                    } 
                    
                    // 文本的时候
                    if(MsgType.TEXT == msgType){
                        msgList.setLastMsg(detailCursor.getString(detailCursor.getColumnIndex("content")));
                    }
                }
                detailCursor.close();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            this.closeSQLiteDatabase();
            lock.unlock();
        }
        return msgLists;
    }
    
    /**
     * The time is stored at second precision, in the same string form that getMsgLists parses
     * back.
     */
    public void modifyModifyTime(String toId, int toType, String accountId, Date modifyTime){
        ContentValues values = new ContentValues();
        values.put("modify_time", DateUtils.date2StringBySecond(modifyTime));
        this.update("msg_list", values, "to_id=? AND to_type=? AND account_id=?", new String[]{toId, String.valueOf(toType), accountId});
    }
    
    /**
     * Deleting is a no-op when nothing matches, hence "IfExists".
     */
    public void removeMsgListIfExists(String toId, int toType, String accountId){
        this.delete("msg_list", "to_id=? AND to_type=? AND account_id=?", new String[]{toId, String.valueOf(toType), accountId});
    }
    
    /**
     * 根据accountId删除消息列表
     */
    public void removeAllMsgListByAcccountId(String accountId){
        this.delete("msg_list", "account_id=? ", new String[]{accountId});
    }
    
}
