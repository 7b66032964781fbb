// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils;

import android.os.Build;

public abstract class SdkVersionUtils {

    /**
     * True when the device runs API level sdkInt or higher.
     */
    public static boolean isUpperEquals(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
