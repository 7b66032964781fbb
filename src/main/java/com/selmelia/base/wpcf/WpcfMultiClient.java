/*
 * Keeps several named WpcfClient connections in one concurrent map and sends messages to them by
 * name. Each client gets its own MultiClientHandler adapter. That adapter forwards received
 * messages and responses to one shared WpcfMultiClientHandler, passing the name along so the
 * shared handler can tell the clients apart. closeAll closes every stored client.
 */
package com.selmelia.base.wpcf;

import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WpcfMultiClient {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Keyed by the name given to addClient; adding a second client under the same name replaces
     * the map entry without closing the earlier client.
     */
    private final Map<String,WpcfClient> clientMap = new ConcurrentHashMap<String,WpcfClient>();
    
    // 被服务端踢掉后是否重连
    private final boolean kickedOutByServerNeedReconnect = false;
    
    private final WpcfMultiClientHandler handler;
    
    public WpcfMultiClient(WpcfMultiClientHandler handler){
        this.handler = handler;
    }
    
    public void addClient(String name, String address, int port, String username,
            String password, int processThreadCount){
        // One adapter per client, so kick-out events can be tied to the client that received them.
        final MultiClientHandler handler = new MultiClientHandler();
        final WpcfClient client = new WpcfClient(name, address, port, username, password, handler, processThreadCount);
        try {
            // A failed connect is only logged, and the client is still stored and can be addressed
            // by name.
            client.connect();
        } catch (WpcfException e) {
            logger.error(e.getMessage(),e);
        } //login server
        // The adapter is given its client only after connect has returned.
        handler.setWpcfClient(client);
        clientMap.put(name, client);
    }
    
    public void sendMessage(String name, String sequence, int command, byte[] body){
        // An unknown name is logged and the message is not sent.
        WpcfClient client = clientMap.get(name);
        if(client == null){
            logger.error("Client ["+name+"] is null!");
            return;
        }
        CommonMessage messageEntity = new CommonMessage();
        messageEntity.setSequence(Tools.hexString2bytes(sequence));
        messageEntity.setCommand(command);
        messageEntity.setBody(body);
        // Passes the original strings to the client, which builds its own message; the returned
        // WriteFuture is not passed back to the caller.
        client.sendMessage(sequence, command, body);
    }
    
    public void closeAll(){
        // Each close also turns off that client's reconnect flag, while the entries stay in the
        // map.
        for(WpcfClient client : clientMap.values()){
            client.close();
        }
    }
    
    private class MultiClientHandler implements WpcfClientHandler{
        
        WpcfClient wpcfClient;
        
        public void setWpcfClient(WpcfClient wpcfClient) {
            this.wpcfClient = wpcfClient;
        }

        @Override
        public void receivedMessage(IoSession ioSession, String name, String sequence, int command,
                byte[] body) {
            handler.receivedMessage(ioSession, name, sequence, command, body);
        }

        @Override
        public void messageResponsed(String name, String sequence,int command,byte[] body){
            handler.messageResponsed(name, sequence, command, body);
        }
        
        @Override
        public void kickedOutByServer() {
            // Only logs the event; no relogin is started from here.
            logger.error("Kicked out by server,ready to relogin...");
        }
    }
}
