/*
 * Delegates the network check to the framework and converts dp to pixels.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;

/**
 * Context相关工具，网络判断交给框架的ContextUtils
 */
public abstract class ContextUtils {

	public static boolean hasNetwork(Context context) {
		return com.selmelia.andframe.bigapple.utils.ContextUtils.hasNetwork(context);
	}

	/**
	 * dp转像素
	 */
	public static int dip2px(float dpValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
		// 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
