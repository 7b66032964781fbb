/*
 * Base for the socket message handlers: dealMessage copies the Android context, the logged-in user
 * and the message id from the ActionContext into fields, then calls doDealMessage. Those fields
 * are therefore set before any subclass code runs, and responseMessage replies under the same
 * message id.
 */
package net.quatenex.szxy.zjcu.android.socket.msgdeal;

import android.content.Context;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.socket.MsgSendUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.wx.action.ActionContext;
import net.quatenex.weixinserver.wx.action.ActionSupport;

/**
 * 基类Action
 */
public abstract class BasicAction extends ActionSupport{
    
    protected Context context;
    protected String messageId;
    
    protected LoginedUser loginedUser;
    
    @Override
    public void dealMessage(AbstractMessage message, ActionContext actionContext) {
        // The casts assume a Context was stored under "context" and a LoginedUser under
        // "loginedUser"; a value of another type throws ClassCastException here.
        this.context = (Context)actionContext.getParameter("context");
        this.loginedUser = (LoginedUser)actionContext.getParameter("loginedUser");
        this.messageId = actionContext.getMessageId();
        doDealMessage(message);
    }
    
    /**
     * 响应消息
     * @param responseMessage
     */
    protected void responseMessage(AbstractMessage responseMessage) {
        MsgSendUtils.sendMessage(messageId, responseMessage);
    }
    
    @Override
    protected abstract void doDealMessage(AbstractMessage message);

}
