/*
 * Gives access to locally stored chat message details: paged reading, deletion per conversation or
 * per account, and listing all details of an account. Only one shared instance exists because the
 * constructor is private. Each method makes a fresh MsgDetailDaoAdapter and forwards its arguments
 * unchanged.
 */
package net.quatenex.szxy.zjcu.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.zjcu.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.zjcu.android.entity.MsgDetail;

/**
 * 信息详情
 * 
 */
public class MsgDetailModel {

    private Context context;

    private static final MsgDetailModel instance = new MsgDetailModel();

    private MsgDetailModel() {

    }

    /**
     * Returns the shared instance and stores the given context if it differs from the current one,
     * so the latest caller's context is kept.
     */
    public static MsgDetailModel instance(Context context) {
        if(instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * 获取聊天记录
     * 
     * @param toId
     * @param pageIndex
     * @return
     */
    public List<MsgDetail> getMsgDetails(String toId, int pageIndex, String userId) {
        final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        // Paging is left entirely to the adapter, and pageIndex is passed through without checks.
        return msgDetailDaoAdapter.getMsgDetails(toId, pageIndex, userId);
    }

    /**
     * 删除对话详情
     * 
     * @param toId
     * @param pageIndex
     */
    public void removeMsgsByToIdAndAccountId(String toId, int pageIndex, String userId) {
        final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        // pageIndex is forwarded to the delete as well, so the adapter decides how much is
        // removed.
        msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(toId, pageIndex, userId);
    }

    /**
     * 删除指定用户下所有聊天记录
     *
     * @param accountId
     */
    public void removeAllMsgDetailByAccountId(String accountId) {
        final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        msgDetailDaoAdapter.removeAllMsgDetailByAccountId(accountId);
    }

    /**
     * 根据登陆账号获取数据库中对应的消息详情
     *
     * @param accountId
     * @return
     */
    public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
        final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        return msgDetailDaoAdapter.getMsgDetailsByAccountId(accountId);
    }
}
