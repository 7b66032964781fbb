package com.obnetec.bigappleui.utils.ui;

import android.app.Activity;
import android.util.TypedValue;

/**
 * 屏幕尺寸换算工具
 */
public abstract class DisplayUtils {

    /**
     * dp 转换为当前屏幕的像素值
     */
    public static float getPxByDp(Activity activity, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }
}
