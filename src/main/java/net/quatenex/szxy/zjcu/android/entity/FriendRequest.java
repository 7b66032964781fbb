/*
 * Maps a request between two accounts to the friend_request table. toContentValues writes seven
 * columns and getAllColumns returns the same seven in the same order; fromName and fromEtohUser
 * sit outside both and are filled only through their setters.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class FriendRequest {

    /**
     * Written as the id column; nothing here generates it, so it stays null until setId.
     */
    private String id;

    /**
     * 接收方
     */
    private String accountId;

    /**
     * 发送方
     */
    private String fromAccountId;

    /**
     * 好友关系状态
     */
    private int state;

    /**
     * 请求附件信息
     */
    private String verifyMessage;

    /**
     * 请求时间
     */
    private Date creationTime;

    /**
     * 发起方姓名
     */
    private String fromName;
    
    /**
     * 发起方
     */
    private EtohUser fromEtohUser;

    /**
     * 请求阅读状态 0：未读 1：已读
     */
    private int isRead;

    /**
     * isRead starts at 0, equal to UNREAD, so a new request counts as unread until set to READED.
     */
    public static final int UNREAD = 0;

    public static final int READED = 1;

    public final static String TABLE_NAME = "friend_request";

    public final static String ID = "id";

    public final static String ACCOUNT_ID = "account_id";

    public final static String FROM_ACCOUNT_ID = "from_account_id";

    public final static String STATE = "state";

    /**
     * Named VERITY_MESSAGE while its value is verify_message; both toContentValues and
     * getAllColumns use it.
     */
    public final static String VERITY_MESSAGE = "verify_message";

    public final static String CREATION_TIME = "creation_time";

    public final static String IS_READ = "is_read";

    /**
     * state and isRead are written as ints; creationTime goes to DateUtils.date2StringBySecond as
     * is, with no current-time substitute for null as EtohUser has for updateTime.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ID, id);
        cv.put(ACCOUNT_ID, accountId);
        cv.put(FROM_ACCOUNT_ID, fromAccountId);
        cv.put(STATE, state);
        cv.put(VERITY_MESSAGE, verifyMessage);
        cv.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime));
        cv.put(IS_READ, isRead);

        return cv;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    /**
     * Not persisted; holds a full EtohUser beside fromAccountId, and nothing here keeps the two
     * consistent.
     */
    public EtohUser getFromEtohUser() {
        return fromEtohUser;
    }

    public void setFromEtohUser(EtohUser fromEtohUser) {
        this.fromEtohUser = fromEtohUser;
    }

    /**
     * Returned as a new array each call, so callers may change it without affecting other callers.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, ACCOUNT_ID, FROM_ACCOUNT_ID, STATE, VERITY_MESSAGE, CREATION_TIME, IS_READ };
    }
}
