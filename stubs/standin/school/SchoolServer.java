package standin.school;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.quatenex.szxy.zjcu.android.util.SecurityUtils;

import org.json.JSONObject;

import standin.chat.ClassCircleStore;
import standin.school.SchoolData.User;

/**
 * Stands in for the school platform's server: one HTTP server on this machine. It serves the
 * version-check properties (/version.properties), the website-config CSV (/dbconfig.csv), the
 * files it keeps (/files/...), the news page, and answers the app's form posts (*.htm) through
 * {@link SchoolApi}. Every post must carry securyKey as the app's SecurityUtils signs it, with the
 * key the app uses for that request; a wrong one gets the app's failure reply.
 */
public class SchoolServer {

	/** A parsed request: its text fields and its file parts. */
	public static class Req {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(String path) {
			this.path = path;
		}

		public String p(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private final SchoolData data;
	private final SchoolApi api;
	private HttpServer server;
	private ExecutorService executor;
	private String baseUrl;
	private String chatAddress;

	public SchoolServer(SchoolData data, ClassCircleStore circle) {
		this.data = data;
		this.api = new SchoolApi(data, circle, this);
	}

	public SchoolData getData() {
		return data;
	}

	/** http://host:port, the base of every URL it hands out */
	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * @param chatAddress host:port of the chat server, written into the website-config row
	 */
	public synchronized void start(String host, int port, String chatAddress) throws IOException {
		this.baseUrl = "http://" + host + ":" + port;
		this.chatAddress = chatAddress;
		server = HttpServer.create(new InetSocketAddress(host, port), 50);
		executor = Executors.newFixedThreadPool(8);
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					send(exchange, 500, "text/plain", "error".getBytes("UTF-8"));
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Req req = new Req(path);
		parseForm(exchange.getRequestURI().getRawQuery(), req);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), req);
		} else if (body.length > 0) {
			parseForm(new String(body, "ISO-8859-1"), req);
		}

		if ("/version.properties".equals(path)) {
			String version = data.version;
			send(exchange, 200, "text/plain; charset=UTF-8", (version != null ? version : resource("/standin/school/version.properties")).getBytes("UTF-8"));
		} else if ("/dbconfig.csv".equals(path)) {
			send(exchange, 200, "text/plain; charset=UTF-8", websiteConfigCsv().getBytes("UTF-8"));
		} else if (path.startsWith("/files/")) {
			byte[] file = file(path);
			send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
		} else if ("/column/getColumnDetailV3.htm".equals(path) || "/android/login.htm".equals(path)) {
			String html = api.page(req);
			send(exchange, html == null ? 404 : 200, "text/html; charset=UTF-8", (html == null ? "<html><body>没有找到</body></html>" : html).getBytes("UTF-8"));
		} else if ("/android/addAndroidUserNum.htm".equals(path)) {
			send(exchange, 200, "text/plain", (req.p("key").length() > 0 ? "1" : "0").getBytes("UTF-8"));
		} else {
			JSONObject reply;
			if (!signed(req)) {
				reply = SchoolApi.fail("请求签名校验失败");
			} else {
				reply = api.answer(req);
				if (reply == null) {
					send(exchange, 404, "application/json", SchoolApi.fail("没有这个接口").toString().getBytes("UTF-8"));
					return;
				}
			}
			send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes("UTF-8"));
		}
	}

	/** The served file; chat videos and files (/files/upload/android/video/day/name) are the uploads of that name. */
	private byte[] file(String path) {
		byte[] file = data.files.get(path);
		if (file == null && path.startsWith("/files/upload/")) {
			file = data.files.get("/files/upload/" + path.substring(path.lastIndexOf('/') + 1));
		}
		return file;
	}

	/**
	 * securyKey = SecurityUtils.getHttpParamsSecuryKey(the other text fields, key), with the key
	 * the app signs that request with.
	 */
	private boolean signed(Req req) {
		String securyKey = req.params.get("securyKey");
		if (securyKey == null) {
			return false;
		}
		Map<String, String> fields = new HashMap<String, String>(req.params);
		fields.remove("securyKey");
		for (String key : signingKeys(req)) {
			if (securyKey.equals(SecurityUtils.getHttpParamsSecuryKey(fields, key))) {
				return true;
			}
		}
		return false;
	}

	private Set<String> signingKeys(Req req) {
		Set<String> keys = new LinkedHashSet<String>();
		String path = req.path;
		if (path.equals("/api/loginV2.htm") || path.equals("/api/loginVerify.htm") || path.equals("/api/sendVerifyCode.htm")
				|| path.equals("/android/recordError.htm") || path.equals("/column/getColumnListV3.htm")) {
			keys.add("");
		} else if (path.equals("/user/getAccountByUserId.htm")) {
			keys.add(req.p("userId"));
		} else if (path.equals("/clazz/getParentAndStudentByClassId.htm")) {
			keys.add(req.p("classsId"));
		} else if (path.equals("/extend/getElecGrowDetail.htm") && req.params.containsKey("teacherId")) {
			keys.add(req.p("teacherId"));
		} else if (path.equals("/clazz/modifyStatusByAccountId.htm")) {
			// signed by the logged-in teacher, while accountId names the student: only the class's
			// teachers in charge and the school admins may change a sign-in state
			for (User u : data.users.values()) {
				if (u.chargeClasses.contains(req.p("classId")) || u.is("schoolAdmin")) {
					keys.add(u.accountId);
				}
			}
		} else {
			keys.add(req.p("accountId"));
		}
		return keys;
	}

	/** The website_config rows: the edition's region points the app at this server and at the chat server. */
	String websiteConfigCsv() throws IOException {
		Properties config = new Properties();
		InputStream in = SchoolServer.class.getResourceAsStream("/applicationConfig.properties");
		if (in != null) {
			try {
				config.load(in);
			} finally {
				in.close();
			}
		}
		String region = config.getProperty("app.custom.edition", "Common");
		return "# region_id,region_name,passport_url,verify_key,server_id,etoh_url,office_url,weixin_server_url\n"
				+ region + "," + data.school.optString("name") + "," + baseUrl + ",standin," + 1 + "," + baseUrl + "," + baseUrl
				+ "," + chatAddress + "\n";
	}

	private static String resource(String name) throws IOException {
		return SchoolData.read(SchoolServer.class.getResourceAsStream(name));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static void parseForm(String form, Req req) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} else if (pair.length() > 0) {
				req.params.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	/** multipart/form-data: text parts become params, parts with a filename become files. */
	private static void parseMultipart(byte[] body, String boundary, Req req) throws IOException {
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0 || partStart > body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, partStart, headerEnd - partStart, "UTF-8");
			int contentStart = headerEnd + 4;
			int contentEnd = next - 2;
			String name = attribute(headers, "name");
			if (name != null && contentEnd >= contentStart) {
				byte[] content = new byte[contentEnd - contentStart];
				System.arraycopy(body, contentStart, content, 0, content.length);
				if (attribute(headers, "filename") != null) {
					req.files.put(name, content);
				} else {
					req.params.put(name, new String(content, "UTF-8"));
				}
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		int i = headers.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + name + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
