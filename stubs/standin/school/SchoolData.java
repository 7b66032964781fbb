/*
 * Builds an in-memory school from a JSON text: the constructor fills grades, classes, subjects,
 * users and teaching rows in file order, keeps the other sections as raw JSON arrays, and turns
 * each seeded growth record's daysAgo into a date counted back from today. Data the app sends
 * later lands in concurrent maps and copy-on-write lists, so request threads can share one
 * instance without locking. New messages and growth records take their ids from nextId, a
 * synchronized counter whose first value is 1001. Lookups by user name, user id, class or message
 * id are linear scans over insertion-ordered collections, and addMessage puts the newest message
 * first and leaves the sender out of its receivers.
 */
package standin.school;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the school platform's server: its data. The school, classes, subjects, people and
 * what they teach and learn come from the shipped file /standin/school/school.json; what the app
 * sends (messages, read and delete flags, templates, logs, uploads, growth records, ...) is kept
 * here in memory.
 */
public class SchoolData {

	public static final int STUDENT = 1;
	public static final int TEACHER = 2;
	public static final int PARENT = 3;

	/** One account of a person (a parent with two children has two accounts on one user name). */
	public static class User {
		public String accountId, userId, username, password, name, phone, email, classId, child, headIcon = "";
		public int ownerType, sex;
		public Set<String> roles = new HashSet<String>();
		public List<String> chargeClasses = new ArrayList<String>();
		public List<String> chargeGrades = new ArrayList<String>();
		public boolean allowReplySms, allowSendTeacherSms;

		public boolean is(String role) {
			return roles.contains(role);
		}
	}

	/** A message in the home-school boxes; one receiver entry per receiving account. */
	public static class Msg {
		public final String id;
		public final int type;
		public final String typeStr, title, content, senderAccountId, receiverNameDesc;
		public final long creationTime = System.currentTimeMillis();
		public final boolean needSms;
		public volatile boolean senderDeleted;
		/** receiving account id -> {read, deleted} */
		public final Map<String, boolean[]> receivers = new LinkedHashMap<String, boolean[]>();

		Msg(String id, int type, String typeStr, String title, String content, String sender, String receiverNameDesc,
				boolean needSms) {
			this.id = id;
			this.type = type;
			this.typeStr = typeStr;
			this.title = title;
			this.content = content;
			this.senderAccountId = sender;
			this.receiverNameDesc = receiverNameDesc;
			this.needSms = needSms;
		}
	}

	public final JSONObject school;
	public final Map<String, String> grades = new LinkedHashMap<String, String>();
	/** class id -> {name, grade id} */
	public final Map<String, String[]> classes = new LinkedHashMap<String, String[]>();
	public final Map<String, String> subjects = new LinkedHashMap<String, String>();
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final JSONArray groups, timetable, exams, quizzes, scores, recipes, news, schedules, attendance;
	/** {teacher account id, class id, subject id} */
	public final List<String[]> teaching = new ArrayList<String[]>();
	/** "notice", "homework", "dailyPerformance" -> personal templates (shared by everyone) */
	public final Map<String, List<String>> templates = new ConcurrentHashMap<String, List<String>>();

	public final List<Msg> messages = new CopyOnWriteArrayList<Msg>();
	public final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
	/** log id -> {accountId, login time, logout time} */
	public final Map<String, String[]> loginLogs = new ConcurrentHashMap<String, String[]>();
	public final List<JSONObject> moduleMinings = new CopyOnWriteArrayList<JSONObject>();
	public final Map<String, String> imeis = new ConcurrentHashMap<String, String>();
	public final List<String> errorReports = new CopyOnWriteArrayList<String>();
	/** {accountId, content} */
	public final List<String[]> advices = new CopyOnWriteArrayList<String[]>();
	public final List<JSONObject> elecGrows = new CopyOnWriteArrayList<JSONObject>();
	/** served path (/files/...) -> bytes */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** class id + "|" + student account id -> sign-in status (1 normal, 2 leave, 3 absent) */
	public final Map<String, Integer> signStates = new ConcurrentHashMap<String, Integer>();
	/** payInfoId -> order */
	public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
	/** the served version check (/version.properties text); null serves the shipped version.properties */
	public volatile String version;

	private int sequence = 1000;

	public SchoolData() throws IOException, JSONException {
		this(read(SchoolData.class.getResourceAsStream("/standin/school/school.json")));
	}

	public SchoolData(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		school = root.getJSONObject("school");
		JSONArray array = root.getJSONArray("grades");
		for (int i = 0; i < array.length(); i++) {
			grades.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("name"));
		}
		array = root.getJSONArray("classes");
		for (int i = 0; i < array.length(); i++) {
			JSONObject c = array.getJSONObject(i);
			classes.put(c.getString("id"), new String[] { c.getString("name"), c.getString("grade") });
		}
		array = root.getJSONArray("subjects");
		for (int i = 0; i < array.length(); i++) {
			subjects.put(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("name"));
		}
		array = root.getJSONArray("users");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			User u = new User();
			u.accountId = o.getString("accountId");
			u.userId = o.getString("userId");
			u.username = o.getString("username");
			u.password = o.getString("password");
			u.ownerType = o.getInt("ownerType");
			u.name = o.getString("name");
			u.sex = o.optInt("sex", 1);
			u.phone = o.optString("phone");
			u.email = o.optString("email");
			u.classId = o.optString("classId", null);
			u.child = o.optString("child", null);
			u.allowReplySms = o.optBoolean("allowReplySms");
			u.allowSendTeacherSms = o.optBoolean("allowSendTeacherSms");
			u.roles.addAll(strings(o.optJSONArray("roles")));
			u.chargeClasses.addAll(strings(o.optJSONArray("chargeClasses")));
			u.chargeGrades.addAll(strings(o.optJSONArray("chargeGrades")));
			users.put(u.accountId, u);
		}
		array = root.getJSONArray("teaching");
		for (int i = 0; i < array.length(); i++) {
			JSONObject t = array.getJSONObject(i);
			teaching.add(new String[] { t.getString("teacher"), t.getString("class"), t.getString("subject") });
		}
		groups = root.getJSONArray("groups");
		timetable = root.getJSONArray("timetable");
		exams = root.getJSONArray("exams");
		quizzes = root.getJSONArray("quizzes");
		scores = root.getJSONArray("scores");
		recipes = root.getJSONArray("recipes");
		news = root.getJSONArray("news");
		schedules = root.getJSONArray("schedules");
		attendance = root.getJSONArray("attendance");
		JSONObject t = root.getJSONObject("templates");
		for (String key : new String[] { "notice", "homework", "dailyPerformance" }) {
			templates.put(key, new CopyOnWriteArrayList<String>(strings(t.optJSONArray(key))));
		}
		array = root.optJSONArray("elecGrows");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject g = array.getJSONObject(i);
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -g.getInt("daysAgo"));
			elecGrows.add(new JSONObject().put("id", nextId()).put("accountId", g.getString("student")).put("teacherId", g.getString("teacher"))
					.put("creationTime", new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime()) + g.getString("time"))
					.put("type", g.getInt("type")).put("content", g.getString("content")));
		}
		array = root.optJSONArray("apps");
		for (int i = 0; array != null && i < array.length(); i++) {
			files.put("/files/apk/" + array.getJSONObject(i).getString("file"), apk(array.getJSONObject(i)));
		}
	}

	/** The served file of a partner app: an archive that names the app (a stand-in, not installable). */
	private static byte[] apk(JSONObject app) throws JSONException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\nPackage: " + app.getString("package") + "\nName: " + app.getString("name") + "\n").getBytes("UTF-8"));
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized String nextId() {
		return String.valueOf(++sequence);
	}

	public User user(String accountId) {
		return accountId == null ? null : users.get(accountId);
	}

	public User userByUserId(String userId) {
		for (User u : users.values()) {
			if (u.userId.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	public List<User> usersByUsername(String username) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				list.add(u);
			}
		}
		return list;
	}

	public String className(String classId) {
		String[] c = classes.get(classId);
		return c == null ? "" : c[0];
	}

	/** The class of a student, of a parent's child, or a teacher's first class; null if none. */
	public String classOf(User u) {
		if (u == null) {
			return null;
		}
		if (u.ownerType == STUDENT) {
			return u.classId;
		}
		if (u.ownerType == PARENT) {
			User child = user(u.child);
			return child == null ? null : child.classId;
		}
		List<String> list = teacherClasses(u);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Classes a teacher is in charge of or teaches in, then those of the grades he heads; all for a school admin. */
	public List<String> teacherClasses(User u) {
		Set<String> set = new LinkedHashSet<String>(u.chargeClasses);
		for (String[] t : teaching) {
			if (t[0].equals(u.accountId)) {
				set.add(t[1]);
			}
		}
		for (Map.Entry<String, String[]> c : classes.entrySet()) {
			if (u.chargeGrades.contains(c.getValue()[1]) || u.is("schoolAdmin")) {
				set.add(c.getKey());
			}
		}
		return new ArrayList<String>(set);
	}

	/** Classes a teacher may send class notices to: those in his charge and of the grades he heads; all for an admin. */
	public List<String> noticeClasses(User u) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String[]> c : classes.entrySet()) {
			if (u.chargeClasses.contains(c.getKey()) || u.chargeGrades.contains(c.getValue()[1]) || u.is("schoolAdmin")) {
				list.add(c.getKey());
			}
		}
		return list;
	}

	public List<User> students(String classId) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.ownerType == STUDENT && classId.equals(u.classId)) {
				list.add(u);
			}
		}
		return list;
	}

	public List<User> parents(User student) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.ownerType == PARENT && student.accountId.equals(u.child)) {
				list.add(u);
			}
		}
		return list;
	}

	/** Students of the class and their parents. */
	public List<User> families(String classId) {
		List<User> list = new ArrayList<User>();
		for (User s : students(classId)) {
			list.add(s);
			list.addAll(parents(s));
		}
		return list;
	}

	/** teacher account id -> subject names he teaches in the class; the class teacher without a subject gets "班主任". */
	public Map<String, String> classTeachers(String classId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (User u : users.values()) {
			if (u.chargeClasses.contains(classId)) {
				map.put(u.accountId, "班主任");
			}
		}
		for (String[] t : teaching) {
			if (t[1].equals(classId)) {
				String old = map.get(t[0]);
				map.put(t[0], old == null || "班主任".equals(old) ? subjects.get(t[2]) : old + "、" + subjects.get(t[2]));
			}
		}
		return map;
	}

	public String teacherOf(String classId, String subjectId) {
		for (String[] t : teaching) {
			if (t[1].equals(classId) && t[2].equals(subjectId)) {
				return t[0];
			}
		}
		return null;
	}

	public boolean teaches(User u, String classId, String subjectId) {
		return u.accountId.equals(teacherOf(classId, subjectId)) || u.chargeClasses.contains(classId);
	}

	public Msg addMessage(int type, String typeStr, String title, String content, User sender, String receiverNameDesc,
			boolean needSms, List<User> receivers) {
		Msg msg = new Msg(nextId(), type, typeStr, title, content, sender.accountId, receiverNameDesc, needSms);
		for (User r : receivers) {
			if (!r.accountId.equals(sender.accountId)) {
				msg.receivers.put(r.accountId, new boolean[] { false, false });
			}
		}
		messages.add(0, msg);
		return msg;
	}

	public Msg message(String id) {
		for (Msg m : messages) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return Collections.unmodifiableList(list);
	}

	static String read(InputStream in) throws IOException {
		if (in == null) {
			throw new IOException("resource missing");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
