// Stand-in for the absent Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records nothing
// and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public abstract class MobclickAgent {

    /**
     * Umeng's onResume starts session timing, but this body does nothing.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void setSessionContinueMillis(long millis) {
    }
}
