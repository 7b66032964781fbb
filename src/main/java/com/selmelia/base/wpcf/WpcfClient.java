/*
 * Wraps one underlying WPCFPClient connection built from a server address, port and name plus a
 * username and password. Each connect() call starts a fresh underlying client with the stored
 * token, extended information, handler, thread count and heartbeat interval, and records the login
 * result. If an earlier client exists, connect() closes it on a separate thread. When the
 * connection drops, either a caller-supplied DisconnectedListener is notified, or the client
 * schedules its own reconnect. That reconnect does not happen when the server kicked the client
 * out or after close().
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPClient;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WFCFPException;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.WriteFuture;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * wpcf client
 * 判断环境：System.getProperty(“java.home”)
 */
public class WpcfClient {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Holds the previous client so the closing thread started in connect can reach it.
     */
    private volatile WPCFPClient tempClient;
    /**
     * Null until the first connect, so close, dispose, sendMessage and isKickedOutByServer need
     * connect to have run.
     */
    private volatile WPCFPClient wpcfpClient;
    /**
     * Set from the result of connect and cleared by close or any disconnect; volatile because the
     * listener and reconnect threads write it while callers read it through isLogined.
     */
    private volatile boolean logined = false;
    /**
     * Only read in onClientDisconnected, which runs only when no DisconnectedListener was set, so
     * it has no effect once a listener is supplied.
     */
    private volatile boolean needReconnect = true;
    private CommServer _commServer;
    private CommUser _commUser;
    private WpcfClientHandler _handler;
    private int _processThreadCount;
    private int _heartBeatIntervalSeconds;
    private DisconnectedListener _disconnectedListener;
    private String _token;
    private byte[] _extendedInformation;

    public void setNeedReconnect(boolean needReconnect) {
        this.needReconnect = needReconnect;
    }

    public WpcfClient(String name, String address, int port,
            String username, String password, WpcfClientHandler handler, int processThreadCount) {
        // Uses a default heartbeat interval of 30 seconds.
        this(name, address, port, username, password, handler, processThreadCount, 30);
    }

    /**
     * tocp客户端
     *
     * @param name                    与服务器通讯用
     * @param address                 地址
     * @param port                    端口
     * @param username                用户名
     * @param password                密码
     * @param handler                 消息处理回调handler
     * @param processThreadCount      处理线程数
     * @param heartBeatIntervalSeconds 心跳时间间隔
     */
    public WpcfClient(String name, String address, int port,
            String username, String password, WpcfClientHandler handler, int processThreadCount, int heartBeatIntervalSeconds) {
        // Only stores settings here; no connection is opened until connect is called.
        CommServer commServer = new CommServer();
        commServer.setAddress(address);
        commServer.setPort(port);
        commServer.setName(name);
        _commServer = commServer;

        CommUser commUser = new CommUser();
        commUser.setName(username);
        commUser.setPassword(password);
        _commUser = commUser;

        _handler = handler;
        _processThreadCount = processThreadCount;
        _heartBeatIntervalSeconds = heartBeatIntervalSeconds;
    }

    public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
        _disconnectedListener = disconnectedListener;
    }

    public void setToken(String token) {
        this._token = token;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this._extendedInformation = extendedInformation;
    }

    /**
     * @throws WpcfException
     */
    public boolean connect() throws WpcfException {
        //close old connect
        if (wpcfpClient != null) {
            // The old client is closed on a new thread so connect does not wait for the close to
            // finish.
            tempClient = wpcfpClient;
            //close in new thread,nonblock
            new Thread() {
                public void run() {
                    CloseFuture oldSessionCloseFuture = tempClient.close(); //close old
                    if (oldSessionCloseFuture != null) {
                        try {
                            // Blocks only the background thread until the close completes; an
                            // interrupt is logged and the closed check below still runs.
                            oldSessionCloseFuture.await();
                        } catch (InterruptedException e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                    if (oldSessionCloseFuture != null && oldSessionCloseFuture.isClosed()) {
                        logger.info("session is closed!");
                    }
                }
            }.start();
        }

        // A new client is built on every connect; the token is applied only when one was set,
        // while the extended information is passed on even when null.
        wpcfpClient = new WPCFPClient();
        if (_token != null) {
            wpcfpClient.setToken(_token);
        }
        wpcfpClient.setExtendedInformation(_extendedInformation);
        wpcfpClient.init(_commUser, _commServer, null, _handler, _processThreadCount, _heartBeatIntervalSeconds);

        if (_disconnectedListener != null) {
            // With a caller listener, a disconnect clears the login flag and delegates to it, and
            // no automatic reconnect is attempted.
            wpcfpClient.setDisconnectedListener(new DisconnectedListener() {
                @Override
                public void onDisconnected() {
                    logined = false;
                    if (_disconnectedListener != null) {
                        _disconnectedListener.onDisconnected();
                    }
                }
            });

        } else {
            // Without a caller listener, disconnects go to onClientDisconnected, which holds the
            // reconnect logic.
            wpcfpClient.setDisconnectedListener(new DisconnectedListener() {
                @Override
                public void onDisconnected() {
                    onClientDisconnected();
                }
            });
        }
        try {
            // The value returned by the underlying connect becomes the login flag, and its
            // exception type is wrapped into WpcfException for callers.
            logined = wpcfpClient.connect();
        } catch (WFCFPException e) {
            throw new WpcfException(e);
        }
        return logined;
    }

    /**
     * Returns the underlying CloseFuture so the caller can wait on it.
     */
    public CloseFuture close() {
        needReconnect = false;//关闭时要修改标识否则会重连
        logined = false;
        return wpcfpClient.close();
    }

    /**
     * Delegates to the current client only and leaves the login and reconnect flags unchanged.
     */
    public void dispose() {
        wpcfpClient.dispose();
    }

    /**
     * Skips reconnecting when the server kicked the client out or when needReconnect is false, for
     * example after close.
     */
    private void onClientDisconnected() {
        logined = false;
        // 如果被服务端踢掉，不重连
        if (wpcfpClient != null && wpcfpClient.isKickedOutByServer()) {
            return;
        }
        if (needReconnect) { // 服务器断开后进行重连尝试
            new Thread() {
                public void run() {
                    logger.error("Disconnected by server,ready to relogin...");
                    try {
                        // Waits 5000 ms before reconnecting, and connect then closes the dropped
                        // client and builds a new one; a failed attempt is logged and this thread
                        // ends.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                    try {
                        connect();
                    } catch (WpcfException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }.start();
        }
    }

    /**
     * The sequence string is turned into bytes by Tools.hexString2bytes before the message is
     * handed to the current client.
     */
    public WriteFuture sendMessage(String sequence, int command, byte[] body) {
        CommonMessage messageEntity = new CommonMessage();
        messageEntity.setSequence(Tools.hexString2bytes(sequence));
        messageEntity.setCommand(command);
        messageEntity.setBody(body);
        return wpcfpClient.sendMessage(messageEntity);
    }

    public boolean isLogined() {
        return logined;
    }

    public boolean isKickedOutByServer() {
        return wpcfpClient.isKickedOutByServer();
    }

    /**
     * Prints the JVM's java.home property.
     */
    public static void main(String[] args) {
        System.out.println(System.getProperty("java.home"));
    }
}
