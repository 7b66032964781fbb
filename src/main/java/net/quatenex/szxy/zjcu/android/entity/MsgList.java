/*
 * Describes one conversation entry, keyed by a target id and type for an account, and maps it to
 * the table named by TABLE_NAME. toContentValues persists only the three keys and the two
 * timestamps, filling a missing timestamp with the current time. unreadedNum, name and lastMsg
 * live only in memory and must be set by callers after loading.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class MsgList {

    public static final String TO_ID = "to_id";
    public static final String TO_TYPE = "to_type";
    public static final String ACCOUNT_ID = "account_id";
    public static final String MODIFY_TIME = "modify_time";
    public static final String CONTACT_MODIFY_TIME = "contact_modify_time";

    public static final String TABLE_NAME = "msg_list";

    private String toId;
    private int toType;
    private String accountId;
    private Date modifyTime;
    private Date contactModifyTime;

    /**
     * Not a column: it is never written by toContentValues, so it holds whatever a caller last
     * set, or zero.
     */
    private int unreadedNum;

    private String name;
    private String lastMsg;

    public MsgList() {

    }

    /**
     * Sets only the three key fields; both timestamps stay null, so every toContentValues call
     * stamps them with the time of that call.
     */
    public MsgList(String toId, int toType, String accountId) {
        this.toId = toId;
        this.toType = toType;
        this.accountId = accountId;
    }

    /**
     * Builds a new ContentValues on each call. A null modifyTime or contactModifyTime is replaced
     * by new Date() at the moment of the call without changing the field, so two calls on the same
     * object with null times can store different values.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(TO_ID, toId);
        values.put(TO_TYPE, toType);
        values.put(ACCOUNT_ID, accountId);
        values.put(MODIFY_TIME, DateUtils.date2StringBySecond((modifyTime == null ? new Date() : modifyTime)));
        values.put(CONTACT_MODIFY_TIME, DateUtils.date2StringBySecond((contactModifyTime == null ? new Date() : contactModifyTime)));

        return values;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getToType() {
        return toType;
    }

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getContactModifyTime() {
        return contactModifyTime;
    }

    public void setContactModifyTime(Date contactModifyTime) {
        this.contactModifyTime = contactModifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    /**
     * Lists exactly the five columns written by toContentValues, in a different order; a new array
     * is returned each time.
     */
    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME };
    }

}
