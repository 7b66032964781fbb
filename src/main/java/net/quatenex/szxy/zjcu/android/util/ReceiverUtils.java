/*
 * Wraps receiver registration and removal so that a null receiver is skipped rather than passed to
 * the Context.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverUtils {
    public static void unregisterReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver broadcastReceiver, String action) {
        if (broadcastReceiver != null) {
            // The filter matches only the single given action, so each extra action needs its own
            // call.
            IntentFilter iFilter = new IntentFilter(action);
            context.registerReceiver(broadcastReceiver, iFilter);
        }
    }
}
