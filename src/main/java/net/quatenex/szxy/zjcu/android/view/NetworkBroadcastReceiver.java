/*
 * Responds to connectivity broadcasts by checking ContextUtils.hasNetwork. With no network it asks
 * the shared MsgClient to reconnect; with a network it tells MsgClient the network is available
 * again.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.ContextUtils;

import net.quatenex.szxy.zjcu.android.socket.MsgClient;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!ContextUtils.hasNetwork(context)) {
            Log.d("test", "检测到网络断开");
            MsgClient.getInstance().reconnect();
        } else {
            Log.d("test", "检测到网络连接上了");
            MsgClient.getInstance().notifyNetworkEnabled();
        }
    }

}
