/*
 * Template for handlers: ActionInvoker calls dealMessage, which passes only the message on to
 * doDealMessage, so a subclass sees the context only if it overrides dealMessage.
 */
package net.quatenex.weixinserver.wx.action;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 处理一种消息的Action
 */
public abstract class ActionSupport {

	public void dealMessage(AbstractMessage message, ActionContext actionContext) {
		doDealMessage(message);
	}

	protected abstract void doDealMessage(AbstractMessage message);
}
