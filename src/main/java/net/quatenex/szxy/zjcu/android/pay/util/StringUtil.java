/*
 * Offers a null-tolerant emptiness test; a string of only spaces counts as not empty.
 */
package net.quatenex.szxy.zjcu.android.pay.util;

/**
 * 字符串工具
 */
public abstract class StringUtil {

	/**
	 * null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
