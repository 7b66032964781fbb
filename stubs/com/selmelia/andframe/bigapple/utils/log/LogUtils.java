// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.utils.log;

import android.util.Log;

/**
 * Writes to the Android log under one tag.
 */
public abstract class LogUtils {

    private static final String TAG = "bigapple";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String msg, Throwable t) {
        Log.i(TAG, String.valueOf(msg), t);
    }
}
