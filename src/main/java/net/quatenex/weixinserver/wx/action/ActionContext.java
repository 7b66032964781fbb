/*
 * Holds the ids for handling one message, plus a mutable name-to-object map that callers fill with
 * addParameter and read back with getParameter.
 */
package net.quatenex.weixinserver.wx.action;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理一条推送消息时的上下文：登录id、消息id和附带的参数
 */
public class ActionContext {

	private final String loginId;
	private final String messageId;
	/**
	 * A plain HashMap, which is not thread-safe, so one context shared across threads needs
	 * outside locking; a repeated name replaces the earlier value and an unknown name reads as
	 * null.
	 */
	private final Map<String, Object> parameters = new HashMap<String, Object>();

	public ActionContext(String loginId, String messageId) {
		this.loginId = loginId;
		this.messageId = messageId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void addParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	@Override
	public String toString() {
		return "ActionContext[loginId=" + loginId + ",messageId=" + messageId + "]";
	}
}
