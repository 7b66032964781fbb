package com.selmelia.base.wpcf.session;

/**
 * 客户端管理器：客户端与服务器断开时得到通知
 */
public interface ClientSessionManager {

    /**
     * @param serverName 断开的服务器名称
     */
    void removeClient(String serverName);
}
