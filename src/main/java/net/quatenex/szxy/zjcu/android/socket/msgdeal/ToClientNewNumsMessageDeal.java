/*
 * Turns a server push carrying a count into a "broadcast_new_num" broadcast with that int under
 * "new_num_count", sent through the context BasicAction stored; nothing is replied or saved.
 */
package net.quatenex.szxy.zjcu.android.socket.msgdeal;

import android.content.Intent;

import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.ToClientNewNumsMessage;

/**
 * 新的数字红点通知
 */
public class ToClientNewNumsMessageDeal extends BasicAction {
    
    @Override
    protected void doDealMessage(AbstractMessage message) {
        ToClientNewNumsMessage clientNewNumsMessage = (ToClientNewNumsMessage) message;
        int newNumCount = clientNewNumsMessage.getNewNumsCount();
        
        Intent intent = new Intent("broadcast_new_num");
        intent.putExtra("new_num_count", newNumCount);
        context.sendBroadcast(intent);
    }

}
