/*
 * Gives access to locally stored message list entries through a single shared instance. Each
 * method builds a new MsgListDaoAdapter and forwards its arguments unchanged.
 */
package net.quatenex.szxy.zjcu.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.zjcu.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.MsgList;

/**
 * message list
 * 
 */
public class MsgListModel {

    private Context context;

    private static final MsgListModel instance = new MsgListModel();

    private MsgListModel() {

    }

    /**
     * Keeps the context of the latest caller on the shared instance.
     */
    public static MsgListModel instance(Context context) {
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    public void removeMsgListIfExists(String accountId, int type, String userId) {
        final MsgListDaoAdapter adapter = new MsgListDaoAdapter();
        adapter.removeMsgListIfExists(accountId, type, userId);
    }

    public List<MsgList> getMsgLists(String accountId) {
        final MsgListDaoAdapter msgDaoAdapter = new MsgListDaoAdapter();
        return msgDaoAdapter.getMsgLists(accountId);
    }

    public void removeAllMsgListByAcccountId(String userId) {
        final MsgListDaoAdapter msgDaoAdapter = new MsgListDaoAdapter();
        // The argument named userId is handed to the adapter's account-based removal.
        msgDaoAdapter.removeAllMsgListByAcccountId(userId);
    }
}
