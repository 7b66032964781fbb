/*
 * Links one account to one group as a row of the table named by TABLE_NAME; toContentValues writes
 * both column values and getAllColumns lists the same two column names for queries.
 */
package net.quatenex.szxy.zjcu.android.entity;

import android.content.ContentValues;

public class MsgGroupMember {
    
    public static final String GROUP_ID = "group_id";
    public static final String ACCOUNT_ID = "account_id";
    
    public static final String TABLE_NAME = "msg_group_member";

    private String groupId;
    private String accountId;
    
    /**
     * Leaves both ids null until the setters run.
     */
    public MsgGroupMember() {
        
    }
    
    public MsgGroupMember(String groupId, String accountId) {
        this.groupId = groupId;
        this.accountId = accountId;
    }
    
    /**
     * Puts both ids as given, nulls included, into a new ContentValues on each call.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put(GROUP_ID, groupId);
        values.put(ACCOUNT_ID, accountId);

        return values;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
    /**
     * Returns a fresh two-element array on each call.
     */
    public static String[] getAllColumns() {
        return new String[] { GROUP_ID, ACCOUNT_ID };
    }

}
