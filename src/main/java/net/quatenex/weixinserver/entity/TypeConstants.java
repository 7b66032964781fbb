/*
 * Non-instantiable holder of constants: a blank friend hash and the update-needed codes, yes 1 and
 * no 2.
 */
package net.quatenex.weixinserver.entity;

public class TypeConstants {

	private TypeConstants() {
	}

	public static final String BLANK_FRIEND_HASH = "00000000000000000000000000000000";

	public static final short IS_NEED_UPDATE_FRIEND_YES = 1;

	public static final short IS_NEED_UPDATE_FRIEND_NO = 2;
}
