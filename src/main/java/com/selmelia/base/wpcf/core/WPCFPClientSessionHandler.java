/*
 * Receives decoded messages for one client connection and routes each by type. Business messages
 * go to a fixed-size thread pool that calls the WpcfClientHandler, and login replies and session
 * closes are reported to the owning WPCFPClient. Quit requests from the server are acknowledged,
 * and a kick is forwarded on a separate thread. MINA calls these methods on its own threads, so
 * anything done inline here runs on them.
 */
package com.selmelia.base.wpcf.core;

import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.message.ActiveRespMessage;
import com.selmelia.base.wpcf.message.CommonMessage;
import com.selmelia.base.wpcf.message.LoginRespMessage;
import com.selmelia.base.wpcf.message.QuitMessage;
import com.selmelia.base.wpcf.message.QuitRespMessage;
import com.selmelia.base.wpcf.util.Tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WPCFPClientSessionHandler extends IoHandlerAdapter {
  private final Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Named logger that writes the full text of every message sent and received at debug level.
   */
  private Logger loggerDetail = null;

  /**
   * Mirrors the latest login reply; read only through isLogined.
   */
  private boolean logined = false;
  private final String serverName;
  private final WPCFPClient client;
  WpcfClientHandler handler;

  private final ExecutorService taskExecutorForProcess;


  /**
   * Runs one CommonMessage on the pool; handler exceptions are logged here, because the Future
   * returned by submit is discarded and would otherwise hide them.
   */
  class CommonProcessTask implements Runnable {
    private final IoSession session;
    private final CommonMessage rm;


    public CommonProcessTask(IoSession session, CommonMessage rm) {
      this.session = session;
      this.rm = rm;

    }

    @Override
    public void run() {
      try {
        // COMMAND小于0表示回应，那么调用消息回应处理方法，否则调用消息处理方法。
        if (rm.getCommand() < 0) {
          handler.messageResponsed(serverName, Tools.toHexString(rm.getSequence()), rm.getCommand(),
              rm.getBody());
        } else {
          handler.receivedMessage(session, serverName, Tools.toHexString(rm.getSequence()),
              rm.getCommand(), rm.getBody());
        }
      } catch (Throwable e) {
        logger.error(e.getMessage(), e);
      }
    }
  }

  public WPCFPClientSessionHandler(WPCFPClient client, String serverName, WpcfClientHandler handler,
      int processThreadCount) {
    loggerDetail = LoggerFactory.getLogger("loggerDetail");
    this.serverName = serverName;
    this.client = client;
    this.handler = handler;
    // newFixedThreadPool throws IllegalArgumentException when processThreadCount is zero or less.
    taskExecutorForProcess = Executors.newFixedThreadPool(processThreadCount);
  }


  public boolean isLogined() {
    return logined;
  }

  @Override
  public void sessionCreated(IoSession session) throws Exception {
    super.sessionCreated(session);

    SocketSessionConfig config = (SocketSessionConfig) session.getConfig();

  }



  @Override
  public void messageSent(IoSession session, Object message) throws Exception {
    super.messageSent(session, message);
    if (loggerDetail.isDebugEnabled()) {
      loggerDetail.debug(message.toString());
    }

    if (message instanceof QuitRespMessage) {
      if (logger.isDebugEnabled()) {
        logger.debug("QuitRespMessage sent");
      }
    }

  }

  @Override
  public void messageReceived(IoSession session, Object message) {
    if (loggerDetail.isDebugEnabled()) {
      loggerDetail.debug(message.toString());
    }


    // Heartbeat replies are accepted and ignored here.
    if (message instanceof ActiveRespMessage) {
      ActiveRespMessage rm = (ActiveRespMessage) message;

    } else if (message instanceof CommonMessage) {
      CommonMessage rm = (CommonMessage) message;

      // With more than one pool thread, messages from the same session may be handled concurrently
      // and out of order.
      taskExecutorForProcess.submit(new CommonProcessTask(session, rm));

    } else if (message instanceof LoginRespMessage) {
      LoginRespMessage lrm = (LoginRespMessage) message;
      // Status 0 is success; any other status reports failure, which wakes connect, and closes the
      // session after pending writes, which leads to onDisconnected through sessionClosed.
      if (lrm.getStatus() == 0) {
        logined = true;


        client.onLogined(true);
      } else {
        logined = false;
        client.onLogined(false);
        session.close(false);
      }
    } else if (message instanceof QuitMessage) {
      QuitMessage rm = (QuitMessage) message;
      // Reason 1 marks a kick; the handler is told on a new thread so this I/O thread is not held
      // up by it.
      if (1 == rm.getReason()) {
        logger.error("[" + serverName + "]Kicked out by server");
        client.kickedOutByServer();
        new Thread() {

          @Override
          public void run() {
            handler.kickedOutByServer();
          }

        }.start();
      }

      // Every quit message, kick or not, is answered with a QuitRespMessage carrying the same
      // sequence.
      logger.info("Received quitMessage.");
      QuitRespMessage qrm = new QuitRespMessage();
      qrm.setSequence(rm.getSequence());

      session.write(qrm);
    }
  }


  @Override
  public void sessionIdle(IoSession session, IdleStatus status) {
    logger.info("[" + serverName + "]Disconnecting the idle.");
    // Any idle event closes the session after its queued writes are flushed.
    session.close(false);
  }


  @Override
  public void exceptionCaught(IoSession session, Throwable cause) {
    logger.error("[" + serverName + "]ClientSessionHandler exceptionCaught:", cause);
    // A forced close drops pending writes.
    session.close(true);
  }

  @Override
  public void sessionClosed(IoSession session) throws Exception {
    logger.debug("sessionClosed");
    // onDisconnected is deferred until the close future completes, so the client learns of the
    // disconnect only after the session has fully closed.
    session.getCloseFuture().addListener(new IoFutureListener<IoFuture>() {

      @Override
      public void operationComplete(IoFuture future) {
        client.onDisconnected();
      }
    });
    super.sessionClosed(session);
  }
}
