package standin.chat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.Predicate;

import com.selmelia.base.wpcf.WpcfServer;

/**
 * Stands in for the school's chat server (the app's socket peer, "weixinserver"): the project's
 * own WpcfServer with {@link ChatServerHandler}, sharing its groups and class circle through a
 * {@link ClassCircleStore}. start(host, port) returns once the port accepts connections.
 * Note that WPCFPServer binds the port on every interface; host is where start() checks it.
 */
public class ChatServer {

	private final ChatServerHandler handler;
	private WpcfServer server;

	/**
	 * @param accountExists whether an account id may log in
	 * @param store         groups and class circle, shared with the HTTP stand-in
	 */
	public ChatServer(Predicate<String> accountExists, ClassCircleStore store) {
		this.handler = new ChatServerHandler(accountExists, store);
	}

	public synchronized void start(String host, int port) throws IOException {
		server = new WpcfServer("weixinserver", port, handler, 4);
		handler.setServer(server);
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			Socket probe = new Socket();
			try {
				probe.connect(new InetSocketAddress(host, port), 500);
				return;
			} catch (IOException e) {
				if (System.currentTimeMillis() > deadline) {
					stop();
					throw e;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					throw e;
				}
			} finally {
				probe.close();
			}
		}
	}

	/** The platform's push of a notification to an account's connected clients. */
	public void pushNotify(String accountId, String content) {
		handler.pushNotify(accountId, content);
	}

	public synchronized void stop() {
		if (server != null) {
			server.close();
			server = null;
		}
	}
}
