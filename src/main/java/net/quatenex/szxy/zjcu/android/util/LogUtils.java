/*
 * Thin pass-through to the framework's LogUtils, mapping error, debug and info onto its e, d and i
 * calls with the same arguments.
 */
package net.quatenex.szxy.zjcu.android.util;

public abstract class LogUtils {

    /**
     * Passes an empty message, so the log entry carries only the throwable.
     */
    public static void error(Throwable t) {
        com.selmelia.andframe.bigapple.utils.log.LogUtils.e("", t);
    }

    public static void error(String msg) {
        com.selmelia.andframe.bigapple.utils.log.LogUtils.e(msg);
    }

    public static void error(String msg, Throwable t) {
        com.selmelia.andframe.bigapple.utils.log.LogUtils.e(msg, t);
    }

    public static void debug(String msg) {
        com.selmelia.andframe.bigapple.utils.log.LogUtils.d(msg);
    }

    public static void info(String msg) {
        com.selmelia.andframe.bigapple.utils.log.LogUtils.i(msg);
    }

    public static void info(String msg, Throwable t) {
        com.selmelia.andframe.bigapple.utils.log.LogUtils.i(msg, t);
    }
}
