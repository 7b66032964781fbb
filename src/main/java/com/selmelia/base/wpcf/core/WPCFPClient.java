/*
 * Connects to one server over Apache MINA, logs in, and then sends messages on that session. init
 * must run first: it builds the connector with the protocol codec, a session handler that reports
 * login results and disconnects back to this object, and a keep-alive filter that only answers
 * server heartbeats. connect() blocks on the TCP connect, writes a login message, and then waits
 * up to five seconds on LOGIN_LOCK until onLogined or onDisconnected wakes it. The volatile flags
 * logined, connected and connecting are shared between the caller's thread and the MINA threads
 * that run those callbacks. close() and dispose() tear down the session and the connector.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.entity.CommServer;
import com.selmelia.base.wpcf.entity.CommUser;
import com.selmelia.base.wpcf.exception.WFCFPException;
import com.selmelia.base.wpcf.filter.ProtocolFilter;
import com.selmelia.base.wpcf.listener.DisconnectedListener;
import com.selmelia.base.wpcf.message.ActiveMessage;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginMessage;
import com.selmelia.base.wpcf.session.ClientSessionManager;
import com.selmelia.base.wpcf.util.Tools;
import com.selmelia.base.wpcf.util.UUIDGenerator;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.RuntimeIoException;
import org.apache.mina.core.future.CloseFuture;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.DefaultWriteFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端通讯工具类。
 */
public class WPCFPClient {

  private final Logger logger = LoggerFactory.getLogger(this.getClass());
  private NioSocketConnector connector;
  private CommServer commServer;
  private IoSession session;

  /**
   * Set by onLogined, cleared by onDisconnected and close; connect returns early while it is true
   * and returns its value at the end.
   */
  private volatile boolean logined = false;
  private volatile boolean connected = false;
  /**
   * True from the start of connect until a login result, a disconnect or close clears it; the
   * callbacks notify LOGIN_LOCK only while it is set.
   */
  private volatile boolean connecting = false;

  /**
   * Monitor that doLogin waits on for the login reply; onLogined and onDisconnected notify it.
   */
  private final Object LOGIN_LOCK = new Object();

  private volatile DisconnectedListener disconnectedListener;
  private String clientName;
  private String password;
  private WpcfClientHandler handler;
  private ClientSessionManager clientManager;
  private int processThreadCount;
  private int heartBeatIntervalSeconds;

  /**
   * Login type sent with every login message: 1 by default, switched to 2 by setToken.
   */
  private int loginType = 1;
  private byte[] extendedInformation;
  private String token;

  /**
   * Set when the server sends a kick, and reset by the next login result.
   */
  private volatile boolean kickedOutByServer = false;

  public void setDisconnectedListener(DisconnectedListener disconnectedListener) {
    this.disconnectedListener = disconnectedListener;
  }

  public boolean isKickedOutByServer() {
    return kickedOutByServer;
  }

  /**
   * 是否正连接中
   */
  public boolean isConnecting() {
    return connecting;
  }

  /**
   * 是否登录
   */
  public boolean isLogined() {
    return logined;
  }

  public IoSession getSession() {
    return session;
  }


  /**
   * 初始化
   * 
   * @param user 用户
   * @param commServer 通讯服务器
   * @param clientManager 客户端管理器
   * @param handler 消息处理器
   * @param processThreadCount 消息处理线程数
   * @param heartBeatIntervalSeconds 心跳时间
   */
  public void init(final CommUser user, final CommServer commServer,
      final ClientSessionManager clientManager, WpcfClientHandler handler, int processThreadCount,
      int heartBeatIntervalSeconds) {
    this.commServer = commServer;
    this.clientName = user.getName();
    this.clientManager = clientManager;
    this.password = user.getPassword();
    this.handler = handler;
    this.processThreadCount = processThreadCount;
    this.heartBeatIntervalSeconds = heartBeatIntervalSeconds;

    // Two I/O processor threads; a connect attempt gives up after 5000 ms.
    connector = new NioSocketConnector(2);
    connector.setConnectTimeoutMillis(5000L);
    connector.getSessionConfig().setTcpNoDelay(true);
    connector.getFilterChain().addLast("codec", new ProtocolFilter((byte) 0));
    // The handler calls back onLogined, onDisconnected and kickedOutByServer on this object and
    // runs business messages on processThreadCount threads.
    connector.setHandler(new WPCFPClientSessionHandler(this, commServer.getName(), handler, processThreadCount));
    /**
     * 心跳过滤器，只回应服务器发来的心跳请求，不主动发送心跳
     */
    KeepAliveFilter heartBeat =
        new KeepAliveFilter(new KeepAliveMessageFactory() {

          @Override
          public boolean isResponse(final IoSession session, final Object message) {
            return message instanceof ActiveRespMessage;
          }

          @Override
          public boolean isRequest(final IoSession session, final Object message) {
            // Server heartbeats arrive as ActiveMessage; getResponse copies their sequence into
            // the reply so the server can pair it with its request.
            return message instanceof ActiveMessage;
          }

          @Override
          public Object getResponse(final IoSession session, final Object request) {
            ActiveRespMessage message = new ActiveRespMessage();
            message.setSequence(((ActiveMessage) request).getSequence());
            return message;

          }

          @Override
          public Object getRequest(final IoSession session) {
            return null; // 不主动请求
          }
        }, IdleStatus.BOTH_IDLE, new KeepAliveRequestTimeoutHandlerImpl());
    // Both values are in seconds; for example, with 30 the timeout is 40.
    heartBeat.setRequestInterval(heartBeatIntervalSeconds);
    heartBeat.setRequestTimeout(heartBeatIntervalSeconds + 10);
    connector.getFilterChain().addLast("keepAlive", heartBeat);
  }

  /**
   * 连接服务器。
   */
  public synchronized boolean connect() throws WFCFPException {

    // Once dispose() has run, the connector can no longer connect, so this fails at once with an
    // exception.
    if (connector.isDisposing() || connector.isDisposed()) {
      throw new WFCFPException("SocketConnector has been disposed already!");
    }
    // Already logged in: no new connection is opened.
    if (logined) {
      return true; // return true if connected and logined;
    }
    logger.info("Start connect to [" + commServer.getAddress() + ":" + commServer.getPort()
        + "] ...");
    connecting = true;
    ConnectFuture future = null;
    try {
      future = connector.connect(new InetSocketAddress(commServer.getAddress(), commServer.getPort()));
      logger.debug("client idle time:{}", connector.getSessionConfig().getBothIdleTime());
      future.await();
      // After await, getSession rethrows a connect failure as RuntimeIoException; the catch below
      // logs it and runs the disconnect callback, leaving connected false.
      session = future.getSession();
      connected = true;
    } catch (RuntimeIoException E) {
      logger.error(commServer.getName() + " Failed to connect.", E);
      onDisconnected();
    } catch (InterruptedException e) {
      // Restores the interrupt flag and cancels the pending connect; the check after the try then
      // returns false.
      Thread.currentThread().interrupt();
      if (future != null) {
        future.cancel();
      }
    }

    if (Thread.currentThread().isInterrupted()) {
      connected = false;
      return false;
    }

    // When connected, doLogin either throws or leaves logined true, so a false return means the
    // connection itself could not be made.
    if (connected) {
      logger.info("Finish connect to [" + commServer.getAddress() + ":" + commServer.getPort()
          + "]");
      logger.info("Start login ...");
      doLogin();
      logger.info("Finish login,result [{}]", logined);
    }
    return logined;
  }

  /**
   * 检测死锁
   */
  @SuppressWarnings("unused")
  private void checkDeadLock() {
    for (StackTraceElement s : Thread.currentThread().getStackTrace()) {
      if (WPCFPClient.class.getName().equals(s.getClassName())
          && s.getMethodName().equals("onClientDisconnected")) {

        Throwable t = new IllegalStateException("t");
        t.getStackTrace();
        throw new IllegalStateException(
            "DEAD LOCK: connect() was invoked from an I/O processor thread.  Please configure a proper thread model alternatively.");
      }
    }
  }

  /**
   * 用户认证登录
   * 
   * @throws WFCFPException
   */
  private void doLogin() throws WFCFPException {
    LoginMessage loginMessage = new LoginMessage();
    loginMessage.setUserName(String.valueOf(clientName));
    // Timestamp is local time as 14 digits from year to second; the message computes the sign from
    // the password.
    loginMessage.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    loginMessage.setUserSigh(loginMessage.generateUserSign(password));
    // Each login carries fresh sequence bytes.
    loginMessage.setSequence(UUIDGenerator.generateBytes());

    loginMessage.setLoginType(loginType);
    loginMessage.setExtendedInformation(extendedInformation);
    loginMessage.setToken(token);

    // The reply arrives on a MINA thread, which calls onLogined and wakes the wait below.
    session.write(loginMessage);
    synchronized (LOGIN_LOCK) {
      try {
        // The wait is capped at 5000 ms; on a timeout logined stays false, and the check below
        // reports a login failure.
        LOGIN_LOCK.wait(5000);
      } catch (InterruptedException e) {
        // An interrupt during the wait is reported as a timeout exception.
        throw new WFCFPException("Client connect timeout");
      }
    }
    if (!logined) {
      throw new WFCFPException("Login failed for user[" + clientName + "]");
    }
  }

  /**
   * 登录结果回调
   * 
   * @param logined 是否登录成功
   */
  public void onLogined(boolean logined) {
    // Called by the session handler for each login reply, with true only for status 0.
    this.logined = logined;
    kickedOutByServer = false;
    // Wakes a waiting connect only while connecting is set, then clears it so later replies notify
    // nobody.
    if (connecting) {
      synchronized (LOGIN_LOCK) {
        LOGIN_LOCK.notifyAll();
      }
      connecting = false;
    }
  }

  /**
   * 断开连接
   */
  public void onDisconnected() {
    // Runs on a failed connect and, through the session handler, after the session's close
    // completes.
    this.logined = false;
    if (connecting) {
      // Wakes a pending login wait, so connect fails at once instead of waiting out the full 5
      // seconds.
      synchronized (LOGIN_LOCK) {
        LOGIN_LOCK.notifyAll();
      }
      connecting = false;
    }
    if (clientManager != null) {
      // Drops this server's entry from the client manager, keyed by the server name.
      clientManager.removeClient(commServer.getName());
    }
    if (disconnectedListener != null) {
      disconnectedListener.onDisconnected();
    }
  }

  /**
   * Clears every flag before closing; close(false) lets queued writes flush first, and null is
   * returned when no session was ever opened.
   */
  public CloseFuture close() {
    this.connecting = false;
    this.connected = false;
    this.logined = false;
    if (session != null) {
      logger.debug("close WpcfpClient");
      return session.close(false);
    }
    return null;
  }

  /**
   * 销毁connector
   */
  public void dispose() {
    // The listener is cleared first so the disconnect caused by this close does not reach it; the
    // connector is disposed only after the session has closed.
    this.disconnectedListener = null;
    CloseFuture cf = close();
    if (cf != null) {
      cf.awaitUninterruptibly();
    }
    connector.dispose();
  }

  /**
   * 客户端发消息
   */
  public WriteFuture sendMessage(final CommonMessage message) {
    // Bodies larger than 30720 bytes are rejected with an unchecked exception before anything is
    // written.
    if (message.getBody().length > 30720) {
      throw new RuntimeException("body length cannot exceed 30720");
    }
    // A local copy keeps the null check and the write on the same session reference.
    IoSession session = this.session;
    if (session == null) {
      logger.error("Session is null ,message not sent ! messageId:{}",
          Tools.toHexString(message.getSequence()));
      // Without a session, a future that has already failed with IllegalArgumentException is
      // returned instead of throwing.
      WriteFuture future = new DefaultWriteFuture(this.session);
      future.setException(new IllegalArgumentException("session is null"));
      return future;
    }
    return session.write(message);
  }

  /**
   * Closes the session at once, dropping pending writes, when the keep-alive filter reports a
   * heartbeat timeout; the session handler then triggers onDisconnected.
   */
  private class KeepAliveRequestTimeoutHandlerImpl
      implements
      KeepAliveRequestTimeoutHandler {

    @Override
    public void keepAliveRequestTimedOut(final KeepAliveFilter filter, final IoSession session)
        throws Exception {

      logger.error("Heart Beat timeout!");
      session.close(true);

    }
  }

  /**
   * Called by the session handler when the server sends a quit message with reason 1.
   */
  public void kickedOutByServer() {
    kickedOutByServer = true;
  }

  /**
   * token登录
   */
  public void setToken(String token) {
    // Also switches loginType to 2, which every later doLogin sends together with the token.
    this.token = token;
    this.loginType = 2;
  }

  /**
   * 扩展信息，登录验证账号密码的时候使用
   */
  public void setExtendedInformation(byte[] extendedInformation) {
    // Sent unchanged in every later login message.
    this.extendedInformation = extendedInformation;
  }
}
