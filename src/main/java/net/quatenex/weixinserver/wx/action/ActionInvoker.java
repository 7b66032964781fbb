/*
 * Binds one message to its context and, on dealMessage, looks up the ActionSupport registered in
 * ActionMapping for the message's command and hands both to it.
 */
package net.quatenex.weixinserver.wx.action;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * 把消息交给按其command注册的Action处理，没有注册的消息不处理
 */
public class ActionInvoker {

	private final AbstractMessage message;
	private final ActionContext actionContext;

	public ActionInvoker(AbstractMessage message, ActionContext actionContext) {
		this.message = message;
		this.actionContext = actionContext;
	}

	public void dealMessage() {
		ActionSupport action = ActionMapping.getAction(message.getCommand());
		// An unregistered command is dropped silently: no error is raised and no reply is sent.
		if (action != null) {
			action.dealMessage(message, actionContext);
		}
	}
}
