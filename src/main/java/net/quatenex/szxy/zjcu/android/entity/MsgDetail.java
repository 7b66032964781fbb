/*
 * Holds one message record and maps it to a row of the table named by TABLE_NAME, whose column
 * names are the string constants. toContentValues writes every column, turning each boolean into 1
 * or 0 and the receive time into a string through DateUtils. getAllColumns returns the same column
 * names in the same order, ready to use as a query projection. contentObj is kept only in memory
 * and reaches neither method. Equality and hashing look at the id alone, so two objects with the
 * same id count as one message in sets and maps.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgDetail implements Serializable {

    private static final long serialVersionUID = 5141426597400905296L;
    public static final String ID = "id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String FROM_ACCOUNT_ID = "from_account_id";
    public static final String TO_TYPE = "to_type";
    public static final String TO_ID = "to_id";
    public static final String IS_SENT = "is_sent";
    public static final String IS_OUT = "is_out";
    public static final String MSG_TYPE = "msg_type";
    public static final String CONTENT = "content";
    public static final String RECEIVE_TIME = "receive_time";
    public static final String IS_READED = "is_readed";
    public static final String FILE_NAME = "file_name";
    public static final String IS_SENDING = "is_sending";
    
    public static final String TABLE_NAME = "msg_detail";

    private String id;
    private String accountId;
    private String fromAccountId;
    private int toType;
    private String toId;
    private boolean isSent;
    private boolean isOut;
    private int msgType;
    private String content;
    private Date receiveTime;
    private boolean isReaded;
    private String fileName;
    
    /**
     * Free-form object kept beside the message; it is left out of toContentValues, getAllColumns
     * and equality, and is typed Object, so callers must cast it when reading it back.
     */
    private Object contentObj;
    
    private boolean isSending;

    /**
     * Leaves every field at its default (null references, zero numbers and false flags) to be
     * filled through the setters.
     */
    public MsgDetail() {

    }

    /**
     * Sets every persisted field except isSending, which stays false; use the longer constructor
     * when the sending state matters.
     */
    public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId, boolean isOut, int msgType,
            String content, Date receiveTime, boolean isReaded, boolean isSent, String fileName) {
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.fileName = fileName;
    }
    
    public MsgDetail(String id, String accountId, String fromAccountId, int toType, String toId, boolean isOut, int msgType,
            String content, Date receiveTime, boolean isReaded, boolean isSent, String fileName, boolean isSending) {
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.fileName = fileName;
        this.isSending = isSending;
    }

    /**
     * Builds a fresh ContentValues on each call, keyed by the column constants, for an insert or
     * update. Booleans become 1 for true and 0 for false, so a message with isOut true and
     * isReaded false stores is_out=1 and is_readed=0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(ID, id);
        values.put(ACCOUNT_ID, accountId);
        values.put(FROM_ACCOUNT_ID, fromAccountId);
        values.put(TO_TYPE, toType);
        values.put(TO_ID, toId);
        values.put(IS_OUT, isOut ? 1 : 0);
        values.put(MSG_TYPE, msgType);
        values.put(CONTENT, content);
        // receive_time is stored as text rather than as a Date, so any read of this column has to
        // turn the string back into a Date.
        values.put(RECEIVE_TIME, DateUtils.date2String(receiveTime));
        values.put(IS_READED, isReaded ? 1 : 0);
        values.put(IS_SENT, isSent ? 1 : 0);
        values.put(FILE_NAME, fileName);
        values.put(IS_SENDING, isSending ? 1 : 0);

        return values;
    }

    /**
     * Hashes only the id, to match equals: 31 * 1 + id.hashCode(), or 31 when id is null, so
     * messages that differ only in content share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two messages are equal when they are of the same class and their ids are equal, with two
     * null ids counting as equal; every other field is ignored. For this reason id must not change
     * while the object sits in a HashSet or serves as a HashMap key, or lookups will miss it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MsgDetail other = (MsgDetail) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public int getToType() {
        return toType;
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

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Object getContentObj() {
        return contentObj;
    }

    public void setContentObj(Object contentObj) {
        this.contentObj = contentObj;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean isSending) {
        this.isSending = isSending;
    }

    /**
     * Returns a new array on every call, in the same order as the entries written by
     * toContentValues, so a caller may change it without affecting others.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, TO_TYPE, TO_ID, IS_OUT, MSG_TYPE, CONTENT, RECEIVE_TIME, IS_READED,
                IS_SENT, FILE_NAME, IS_SENDING };
    }

}
