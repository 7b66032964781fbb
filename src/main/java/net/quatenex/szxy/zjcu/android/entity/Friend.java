/*
 * Maps a pair of account ids and a hash string to a row of the friend table, with toContentValues
 * for writes and getAllColumns for the matching three-column projection.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

public class Friend {

    private String accountId;

    private String friendAccountId;

    private String friendHash;

    public final static String TABLE_NAME = "friend";

    public final static String ACCOUNT_ID = "account_id";

    public final static String FRIEND_ACCOUNT_ID = "friend_account_id";

    public final static String FRIEND_HASH = "friend_hash";

    /**
     * Every field is put even when null, so an unset field becomes a NULL column value rather than
     * being left out.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(Friend.ACCOUNT_ID, accountId);
        cv.put(Friend.FRIEND_ACCOUNT_ID, friendAccountId);
        cv.put(Friend.FRIEND_HASH, friendHash);

        return cv;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFriendAccountId() {
        return friendAccountId;
    }

    public void setFriendAccountId(String friendAccountId) {
        this.friendAccountId = friendAccountId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }

    /**
     * Lists the same three columns toContentValues writes, in the same order, as a new array each
     * call.
     */
    public static String[] getAllColumns() {
        return new String[] { Friend.ACCOUNT_ID, Friend.FRIEND_ACCOUNT_ID, Friend.FRIEND_HASH };
    }

}
