/*
 * Relays the server's is-need-point int as the extra "is_need_point" on a "broadcast_new_share"
 * broadcast through the context BasicAction stored; unlike the chat handler, it sends no reply and
 * writes nothing locally.
 */
package net.quatenex.szxy.zjcu.android.socket.msgdeal;

import android.content.Intent;

import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.ToClientNewShareMessage;

/**
 * 新的分享红点通知
 */
public class ToClientNewShareMessageDeal extends BasicAction {
    
    @Override
    protected void doDealMessage(AbstractMessage message) {
        ToClientNewShareMessage clientNewShareMessage = (ToClientNewShareMessage) message;
        int isNeedPoint = clientNewShareMessage.getIsNeedPoint();
        
        Intent intent = new Intent("broadcast_new_share");
        intent.putExtra("is_need_point", isNeedPoint);
        context.sendBroadcast(intent);
    }

}
