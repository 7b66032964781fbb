/*
 * Converts sizes between dp and pixels using the display density. It also scales sizes from a
 * 720-pixel-wide design to the real screen width.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸换算
 */
public abstract class DisplayUtils {

	/**
	 * getRealPx的设计稿宽度（像素）
	 */
	private static final int DESIGN_WIDTH = 720;

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float getPxByDp(Context context, float dp) {
		return dp * getDisplayMetrics(context).density;
	}

	public static float getDpByPx(Context context, float px) {
		return px / getDisplayMetrics(context).density;
	}

	/**
	 * 按720像素宽的设计稿换算成当前屏幕的像素
	 */
	public static int getRealPx(Context context, int designPx) {
		// Multiplies before dividing so integer division loses less precision. For example, 360
		// design px on a 1080-px-wide screen gives 360 * 1080 / 720 = 540.
		return designPx * getDisplayMetrics(context).widthPixels / DESIGN_WIDTH;
	}
}
