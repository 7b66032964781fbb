/*
 * Runs a MINA TCP server on its own thread: start() triggers run(), which builds the acceptor's
 * filter chain and binds to serverPort. The chain holds an optional ordered executor, optional
 * logging, the protocol codec and keep-alive. Unlike the client, the keep-alive filter here sends
 * an ActiveMessage when a session is idle and closes it if no ActiveRespMessage arrives in time.
 * Sessions are tracked in a ServerSessionManager shared with WPCFPServerSessionHandler, and
 * sendMessage looks up a user's session there by name. Buffer sizes and socket options are read
 * from WPCFPConfig when run starts.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.config.WPCFPConfig;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.session.ServerSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.filter.executor.OrderedThreadPoolExecutor;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通讯服务器，在该服务器上注册通讯终端，实现消息的发送与接收。
 */
public class WPCFPServer extends Thread {

  private WPCFPConfig config;

  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Defaults to 5100; the constructors always replace it.
   */
  private int serverPort = 5100;

  /**
   * Zero or less means no executor filter is added in run.
   */
  public int serverThreadCount = 0; // 接收线程数

  private int processThreadCount = 200; // 消息处理线程数


  private final String serverName;

  private final ServerSessionManager sessionManager;

  private final WpcfServerHandler handler;

  private final int heartBeatIntervalSeconds;

  /**
   * Passed to the session handler, which decides how a second login with the same name is treated.
   */
  private final boolean isKickNewUserWithSameName;

  private final NioSocketAcceptor acceptor;

  public WPCFPServer(String serverName, int serverPort, WpcfServerHandler handler,
      int serverThreadCount, int processThreadCount) {
    // Defaults to a 30-second heartbeat interval and false for the kick flag.
    this(serverName, serverPort, handler, serverThreadCount, processThreadCount, 30, false);
  }

  public WPCFPServer(final String serverName, final int serverPort, WpcfServerHandler handler,
      final int serverThreadCount, final int processThreadCount, final int heartBeatIntervalSeconds,
      final boolean isKickNewUserWithSameName) {
    this.serverName = serverName;
    this.serverThreadCount = serverThreadCount;
    this.processThreadCount = processThreadCount;

    this.sessionManager = new ServerSessionManager();

    this.handler = handler;
    this.serverPort = serverPort;
    this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;
    this.isKickNewUserWithSameName = isKickNewUserWithSameName;
    // One more I/O processor than there are CPUs, for example 9 on an 8-core machine.
    acceptor = new NioSocketAcceptor(Runtime.getRuntime().availableProcessors() + 1);
  }

  public int getServerPort() {
    return serverPort;
  }

  /**
   * Affects the listening port only if called before run binds.
   */
  public void setServerPort(int serverPort) {
    this.serverPort = serverPort;
  }

  static {
    // A static setting on IoBuffer, so every buffer in the JVM is allocated on the heap from the
    // time this class loads.
    IoBuffer.setUseDirectBuffer(false);
  }

  public void close() {
    // Stops listening on the bound address; the acceptor itself is not disposed.
    acceptor.unbind();
  }

  @Override
  public void run() {

    // Configuration is read when the thread starts, not at construction.
    this.config = WPCFPConfig.getInstance();

    if (serverThreadCount > 0) {
      // OrderedThreadPoolExecutor keeps the events of each session in order while different
      // sessions run in parallel; because it is added first, the later filters and the handler run
      // on its threads.
      ExecutorService taskExecutor = new OrderedThreadPoolExecutor(serverThreadCount);
      acceptor.getFilterChain().addLast("exector", new ExecutorFilter(taskExecutor));
    }

    if (config.isEnableLoggingFilter()) {
      acceptor.getFilterChain().addLast("logger", new LoggingFilter());
    }
    // Added after the logging filter, so that filter sees encoded buffers in both directions.
    acceptor.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));
    /**
     * 心跳过滤器，空闲时向客户端发送心跳请求，超时未收到回应则断开连接
     */
    KeepAliveFilter heartBeat =
        new KeepAliveFilter(new KeepAliveMessageFactory() {

          @Override
          public boolean isResponse(final IoSession session, final Object message) {
            return message instanceof ActiveRespMessage;
          }

          @Override
          public boolean isRequest(final IoSession session, final Object message) {
            return message instanceof ActiveMessage;
          }

          @Override
          public Object getResponse(final IoSession session, final Object request) {
            // The server does not answer heartbeats sent by clients.
            return null;// 不处理
          }

          @Override
          public Object getRequest(final IoSession session) {
            // Each heartbeat request gets fresh sequence bytes.
            ActiveMessage message = new ActiveMessage();
            message.setSequence(UUIDGenerator.generateBytes());
            return message;

          }
        }, IdleStatus.BOTH_IDLE, new KeepAliveRequestTimeoutHandlerImpl());
    // With the default 30 seconds, a request is sent after 30 s idle, and the session is dropped
    // if no reply arrives within 40 s.
    heartBeat.setRequestInterval(heartBeatIntervalSeconds);
    heartBeat.setRequestTimeout(heartBeatIntervalSeconds + 10);
    acceptor.getFilterChain().addLast("keepAlive", heartBeat);

    // The handler shares sessionManager with sendMessage.
    acceptor.setHandler(new WPCFPServerSessionHandler(serverName, handler, processThreadCount,
        sessionManager, isKickNewUserWithSameName));

    int receiveBufferSize = config.getReceiveBufferSize();
    // Zero or negative sizes leave the acceptor's default in place.
    if (receiveBufferSize > 0) {
      acceptor.getSessionConfig().setReceiveBufferSize(receiveBufferSize);
    }

    int sendBufferSize = config.getSendBufferSize();
    if (sendBufferSize > 0) {
      acceptor.getSessionConfig().setSendBufferSize(sendBufferSize);
    }
    acceptor.getSessionConfig().setTcpNoDelay(config.isTcpNoDelay());

    acceptor.setReuseAddress(config.isReuseAddress());

    acceptor.setBacklog(config.getBacklog());


    try {
      // A bind failure is logged and printed; run then returns, ending the thread with nothing
      // listening.
      acceptor.bind(new InetSocketAddress(serverPort));
      logger.info("[" + serverName + "] -> " + "Listening on port " + serverPort);
      System.out.println("[" + serverName + "] -> " + "Listening on port " + serverPort);
    } catch (IOException e) {
      logger.error("TOCServer bind failed!!!", e);
      System.out.println("TOCServer bind failed!!! Please restart : " + e.getMessage());
    }



  }

  private class KeepAliveRequestTimeoutHandlerImpl
      implements
      KeepAliveRequestTimeoutHandler {

    @Override
    public void keepAliveRequestTimedOut(final KeepAliveFilter filter, final IoSession session)
        throws Exception {
      // The "userName" attribute holds a CommUser; when it is absent, an empty name is logged.
      CommUser cu = (CommUser) session.getAttribute("userName");
      String username = cu == null ? "" : cu.getName();
      logger.error("Heart Beat timeout! userName is [{}]", username);
      session.close(true);

    }
  }

  /**
   * 发送消息
   * 
   * @param userName 用户名
   * @param message 消息
   */
  public WriteFuture sendMessage(String userName, CommonMessage message) {
    // Same 30720-byte body limit as the client.
    if (message.getBody().length > 30720) {
      throw new RuntimeException("body length cannot exceed 30720");
    }
    // Null when no session is registered under that user name.
    IoSession session = sessionManager.getSessionByUserName(userName);
    if (session == null) {
      logger.error("Session is null ,message not sent ! toClientUser:{},messageId:{}", userName,
          Tools.toHexString(message.getSequence()));
      // Returns a future that has already failed instead of throwing, as the client does.
      WriteFuture future = new DefaultWriteFuture(session);
      future.setException(new IllegalArgumentException("session is null"));
      return future;
    }
    return session.write(message);
  }

  // 测试部分
  public static void main(String[] args) {
    // Port 5100, no handler, no executor filter, 20 processing threads.
    new WPCFPServer("test", 5100, null, 0, 20).start();
  }
}
