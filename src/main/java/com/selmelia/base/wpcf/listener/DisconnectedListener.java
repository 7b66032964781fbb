/*
 * Callback run once a server connection ends or cannot be made.
 */
package com.selmelia.base.wpcf.listener;

/**
 * 与服务端断开连接（或连接失败）时回调
 */
public interface DisconnectedListener {

    void onDisconnected();
}
