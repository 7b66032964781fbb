/*
 * Holds socket and thread settings for the communication layer. Defaults come from the field
 * initialisers, and any matching key in wpcf.properties overrides its value. The file is looked up
 * on the current thread's context class loader. A single shared instance is created eagerly when
 * the class loads and is returned by getInstance. A missing or unreadable file leaves every
 * default in place.
 */
package com.selmelia.base.wpcf.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WPCF相关配置参数 读取wpcf.properties
 */
public class WPCFPConfig {
    private static final String CONFIG_FILENAME = "wpcf.properties";
    /**
     * Created during class initialisation, so the properties file is read once, when the class is
     * first used.
     */
    private static WPCFPConfig instance = new WPCFPConfig();
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Defaults used when the file or the key is absent: linger -1, backlog 5000, both buffers
     * 4096, logging filter off, no-delay on, address reuse on, thread count 0.
     */
    private int soLinger = -1;
    private int backlog = 5000;
    private int receiveBufferSize = 4096;
    private int sendBufferSize = 4096;
    private boolean enableLoggingFilter = false;
    private boolean tcpNoDelay = true;
    private boolean reuseAddress = true;
    private int processThreadCount = 0;

    /**
     * Public, so each direct construction reads the file again, separately from the shared
     * instance.
     */
    public WPCFPConfig() {
        Properties properties = new Properties();
        InputStream inputStream = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(CONFIG_FILENAME);
        // A missing resource is logged and every default is kept.
        if (inputStream == null) {
            logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
        } else {
            try {
                properties.load(inputStream);
                inputStream.close();
            } catch (IOException e) {
                // A read failure also falls back to the defaults, with the same message as a
                // missing file.
                logger.warn("Can not found config file: {} ,use default setting!", CONFIG_FILENAME);
            }
        }
        
        String soLingerStr = properties.getProperty("server.so.linger");
        if(soLingerStr != null){
            // A non-numeric value makes Integer.parseInt throw NumberFormatException out of the
            // constructor; for the shared instance, this fails class initialisation.
            soLinger = Integer.parseInt(soLingerStr);
            logger.info("Load from config file , [server.so.linger]:{}",soLinger);
        }
        
        String backlogStr = properties.getProperty("server.backlog");
        if(backlogStr != null){
            backlog = Integer.parseInt(backlogStr);
            logger.info("Load from config file , [server.backlog]:{}",backlog);
        }
        
        // The key server.receive.buffer.size sets receiveBufferSize, and the following key
        // server.send.buffer.size sets sendBufferSize.
        String sendBufferSizeStr = properties.getProperty("server.receive.buffer.size");
        if(sendBufferSizeStr != null){
            receiveBufferSize = Integer.parseInt(sendBufferSizeStr);
            logger.info("Load from config file , [server.receive.buffer.size]:{}",receiveBufferSize);
        }
        
        String receiveBufferSizeStr = properties.getProperty("server.send.buffer.size");
        if(receiveBufferSizeStr != null){
            sendBufferSize = Integer.parseInt(receiveBufferSizeStr);
            logger.info("Load from config file , [server.send.buffer.size]:{}",sendBufferSize);
        }
        
        String enableLoggingFilterStr = properties.getProperty("server.enable.logging.filter");
        if(enableLoggingFilterStr != null){
            // Only the exact lowercase string "true" enables the flag; any other present value,
            // such as "TRUE" or "yes", sets it false, and an absent key keeps the default.
            if("true".equals(enableLoggingFilterStr)){
                enableLoggingFilter = true;
            }else{
                enableLoggingFilter = false;
            }
            logger.info("Load from config file , [server.enable.logging.filter]:{}",enableLoggingFilter);
        }
        
        String tcpNoDelayStr = properties.getProperty("server.tcp.no.delay");
        if(tcpNoDelayStr != null){
            if("true".equals(tcpNoDelayStr)){
                tcpNoDelay = true;
            }else{
                tcpNoDelay = false;
            }
            logger.info("Load from config file , [server.tcp.no.delay]:{}",tcpNoDelay);
        }
        
        String reuseAddressStr = properties.getProperty("server.reuse.address");
        if(reuseAddressStr != null){
            if("true".equals(reuseAddressStr)){
                reuseAddress = true;
            }else{
                reuseAddress = false;
            }
            logger.info("Load from config file , [server.reuse.address]:{}",reuseAddress);
        }
        
        // Defaults to 0 when the key is absent.
        String processThreadCountStr = properties.getProperty("server.process.thread.count");
        if(processThreadCountStr != null){
            processThreadCount = Integer.parseInt(processThreadCountStr);
            logger.info("Load from config file , [server.process.thread.count]:{}",processThreadCount);
        }
    }
    
    public int getProcessThreadCount() {
        return processThreadCount;
    }

    public int getSoLinger() {
        return soLinger;
    }

    public int getBacklog() {
        return backlog;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public boolean isEnableLoggingFilter() {
        return enableLoggingFilter;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public boolean isReuseAddress() {
        return reuseAddress;
    }

    /**
     * Returns the eagerly created shared instance rather than building a new one.
     */
    public static WPCFPConfig getInstance(){
        return instance;
    }
}
