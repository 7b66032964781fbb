/*
 * Static, process-wide registry from command number to handler; putAction for a command already
 * present replaces the old handler.
 */
package net.quatenex.weixinserver.wx.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息command到处理Action的注册表
 */
public class ActionMapping {

	/**
	 * ConcurrentHashMap lets registration and lookup run on different threads; it also rejects a
	 * null action with NullPointerException.
	 */
	private static final Map<Integer, ActionSupport> ACTIONS = new ConcurrentHashMap<Integer, ActionSupport>();

	public static void putAction(int command, ActionSupport action) {
		ACTIONS.put(command, action);
	}

	/**
	 * @return 未注册时返回null
	 */
	public static ActionSupport getAction(int command) {
		return ACTIONS.get(command);
	}
}
