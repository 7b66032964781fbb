package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.core.WPCFPServer;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import org.apache.mina.core.future.WriteFuture;

/**
 * WPCF通信服务器
 * 
 */
public class WpcfServer {
    private final WPCFPServer tocpServer;

    /**
     * @param address
     *            地址
     * @param port
     *            端口
     * @param handler
     *            处理回调
     */
    public WpcfServer(String address, int port, WpcfServerHandler handler,int processThreadCount) {
        // The server is started right away in the constructor, so an object that has been built is
        // already listening.
        tocpServer = new WPCFPServer(address, port, handler,0,processThreadCount);
        tocpServer.start();
    }

    /**
     * @param address
     *            地址
     * @param port
     *            端口
     * @param handler
     *            处理回调
     */
    public WpcfServer(String address, int port, WpcfServerHandler handler,
            int processThreadCount, int maxConnections,
            boolean showIOLog) {
        // Same as the shorter constructor, but also passes a connection limit and an I/O logging
        // switch; the fourth argument is 0 in both.
        tocpServer = new WPCFPServer(address, port, handler, 0, processThreadCount,
                maxConnections, showIOLog);
        tocpServer.start();
    }

    /**
     * 发送消息
     *
     * @param name
     *            名称
     * @param sequence
     *            消息包序列号
     * @param command
     *            命令
     * @param body
     *            数据
     */
    public WriteFuture sendMessage(String name, String sequence, int command, byte[] body) {
        CommonMessage messageEntity = new CommonMessage();
        // sequence must be a hex string; name picks which connected client the message goes to.
        messageEntity.setSequence(Tools.hexString2bytes(sequence));
        messageEntity.setCommand(command);
        messageEntity.setBody(body);
        return tocpServer.sendMessage(name, messageEntity);
    }

    /**
     * 关闭
     */
    public void close() {
        tocpServer.close();
    }
}
