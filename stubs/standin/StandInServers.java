package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Predicate;

import standin.chat.ChatServer;
import standin.chat.ClassCircleStore;
import standin.school.SchoolData;
import standin.school.SchoolData.User;
import standin.school.SchoolServer;

/**
 * Starts and stops the stand-ins for the school platform's servers on this machine: the HTTP
 * server ({@link SchoolServer}) and the chat server ({@link ChatServer}), sharing one class circle.
 * Host and ports come from /standin/standin.properties.
 */
public final class StandInServers {

	private static SchoolServer school;
	private static ChatServer chat;

	private StandInServers() {
	}

	/** Starts both servers with fresh data; does nothing when they already run. */
	public static synchronized void start() throws IOException {
		if (school != null) {
			return;
		}
		Properties config = new Properties();
		InputStream in = StandInServers.class.getResourceAsStream("/standin/standin.properties");
		if (in == null) {
			throw new IOException("/standin/standin.properties missing");
		}
		try {
			config.load(in);
		} finally {
			in.close();
		}
		String host = config.getProperty("host", "127.0.0.1");
		int httpPort = Integer.parseInt(config.getProperty("http.port"));
		int chatPort = Integer.parseInt(config.getProperty("chat.port"));

		final SchoolData data;
		try {
			data = new SchoolData();
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
		ClassCircleStore circle = new ClassCircleStore(new ClassCircleStore.Accounts() {
			@Override
			public String classId(String accountId) {
				return data.classOf(data.user(accountId));
			}

			@Override
			public String userId(String accountId) {
				User u = data.user(accountId);
				return u == null ? null : u.userId;
			}

			@Override
			public String realName(String accountId) {
				User u = data.user(accountId);
				return u == null ? null : u.name;
			}
		});
		SchoolServer schoolServer = new SchoolServer(data, circle);
		schoolServer.start(host, httpPort, host + ":" + chatPort);
		ChatServer chatServer = new ChatServer(new Predicate<String>() {
			@Override
			public boolean test(String accountId) {
				return data.user(accountId) != null;
			}
		}, circle);
		try {
			chatServer.start(host, chatPort);
		} catch (IOException e) {
			schoolServer.stop();
			throw e;
		}
		school = schoolServer;
		chat = chatServer;
	}

	public static synchronized void stop() {
		if (chat != null) {
			chat.stop();
			chat = null;
		}
		if (school != null) {
			school.stop();
			school = null;
		}
	}

	/** The running chat stand-in, null when stopped; a test may stop and start it again on its port. */
	public static synchronized ChatServer chat() {
		return chat;
	}

	/** The running HTTP stand-in (its data and base URL), null when stopped. */
	public static synchronized SchoolServer school() {
		return school;
	}
}
