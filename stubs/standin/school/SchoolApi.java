package standin.school;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.quatenex.szxy.zjcu.android.util.SecurityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.chat.ClassCircleStore;
import standin.chat.ClassCircleStore.Comment;
import standin.chat.ClassCircleStore.Interaction;
import standin.chat.ClassCircleStore.Post;
import standin.chat.ClassCircleStore.Praise;
import standin.school.SchoolData.Msg;
import standin.school.SchoolData.User;
import standin.school.SchoolServer.Req;

/**
 * Stands in for the school platform's server: the answers to the app's requests (see
 * inventory/http.md), each computed from {@link SchoolData} and the shared class circle. A reply
 * is a JSON object with success "1" (and error "0"), or success "0", error "1" and a message.
 */
public class SchoolApi {

	private static final int PAGE = 10;
	private static final String[] MSG_TYPES = { "2", "3", "5", "11", "12", "13" };

	private final SchoolData data;
	private final ClassCircleStore circle;
	private final SchoolServer server;
	private final Random random = new Random();

	SchoolApi(SchoolData data, ClassCircleStore circle, SchoolServer server) {
		this.data = data;
		this.circle = circle;
		this.server = server;
	}

	static JSONObject o(Object... pairs) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	static JSONObject ok(Object... pairs) throws JSONException {
		return o(pairs).put("success", "1").put("error", "0");
	}

	static JSONObject fail(String message) {
		return o("success", "0", "error", "1", "message", message);
	}

	/** @return the reply, null for an unknown path */
	JSONObject answer(Req r) throws Exception {
		String path = r.path;
		// requests made before an account is known
		if (path.equals("/api/loginV2.htm")) {
			return login(r, true);
		} else if (path.equals("/api/loginVerify.htm")) {
			return login(r, false);
		} else if (path.equals("/api/sendVerifyCode.htm")) {
			if (data.usersByUsername(r.p("username")).isEmpty()) {
				return fail("用户不存在");
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			data.verifyCodes.put(r.p("username"), code);
			return ok("message", "验证码已发送");
		} else if (path.equals("/android/recordError.htm")) {
			data.errorReports.add(r.p("username"));
			return ok();
		} else if (path.equals("/column/getColumnListV3.htm")) {
			return columnList(r);
		} else if (path.equals("/user/getAccountByUserId.htm")) {
			User u = data.userByUserId(r.p("userId"));
			return u == null ? fail("用户不存在") : ok("account", o("username", u.username, "email", u.email, "homepage", "", "msn", "",
					"nickname", u.name, "numberId", u.userId, "phone", u.phone, "qq", "", "realName", u.name, "sex", u.sex,
					"password", encode(u.password)));
		} else if (path.equals("/clazz/getParentAndStudentByClassId.htm")) {
			if (!data.classes.containsKey(r.p("classsId"))) {
				return fail("班级不存在");
			}
			JSONArray list = new JSONArray();
			for (User s : data.students(r.p("classsId"))) {
				list.put(o("headIcon", s.headIcon, "studentName", s.name, "accountId", s.accountId));
			}
			return ok("objectList", list);
		} else if (path.equals("/extend/getElecGrowDetail.htm")) {
			return elecGrowList(r);
		} else if (path.equals("/clazz/modifyStatusByAccountId.htm")) {
			return modifySignState(r);
		}

		User me = data.user(r.p("accountId"));
		if (me == null) {
			return path.endsWith(".htm") ? fail("用户不存在") : null;
		}
		JSONObject reply = accountRequest(r, me);
		if (reply == null) {
			reply = messageRequest(r, me);
		}
		if (reply == null) {
			reply = schoolRequest(r, me);
		}
		return reply;
	}

	// ---------------------------------------------------------------- login, user, account

	private JSONObject login(Req r, boolean byPassword) throws JSONException {
		List<User> list = data.usersByUsername(r.p("username"));
		// one account of a shared user name signs in alone under its user id (the switch-account list offers that)
		if (list.isEmpty() && data.userByUserId(r.p("username")) != null) {
			list.add(data.userByUserId(r.p("username")));
		}
		if (list.isEmpty()) {
			return fail("用户不存在");
		}
		if (byPassword) {
			if (!r.p("auth").equals(SecurityUtils.encodeByMD5(r.p("username") + list.get(0).password))) {
				return fail("用户名或密码错误");
			}
		} else if (r.p("verifyCode").length() == 0 || !r.p("verifyCode").equals(data.verifyCodes.remove(r.p("username")))) {
			return fail("验证码错误");
		}
		JSONArray users = new JSONArray();
		for (User u : list) {
			JSONObject user = userInfo(u).put("id", u.userId).put("ownerType", String.valueOf(u.ownerType))
					.put("accountId", u.accountId).put("schoolSwipeCardMode", data.school.getInt("swipeCardMode"))
					.put("groupsStr", groupsStr(u)).put("fileUrlPrefix", server.getBaseUrl() + "/files/upload")
					.put("isSchoolAdmin", u.is("schoolAdmin")).put("score", 0).put("isAboutNursery", data.school.getBoolean("isAboutNursery"))
					.put("username", u.username);
			users.put(user);
		}
		return ok("sessionId", UUID.randomUUID().toString().replace("-", ""), "currentServerTime", System.currentTimeMillis(),
				"users", users);
	}

	private JSONObject userInfo(User u) throws JSONException {
		return o("schoolId", data.school.getString("id"), "name", u.name, "phone", u.phone, "schoolName", data.school.getString("name"),
				"headIcon", u.headIcon, "isGradeChargeTeacher", u.is("gradeCharge"), "isClassChargeTeacher", u.is("classCharge"),
				"isCourseChargeTeacher", u.is("courseCharge"), "isNormalTeacher", u.is("normal"), "isAllowSendTeacherSms",
				u.allowSendTeacherSms, "isAllowReplySms", u.allowReplySms, "smsSign", u.name);
	}

	private JSONObject accountRequest(Req r, User me) throws JSONException {
		String path = r.path;
		if (path.equals("/api/validateUserInfo.htm")) {
			boolean same = r.p("auth").equals(SecurityUtils.encodeByMD5(me.phone + me.password))
					|| r.p("auth").equals(SecurityUtils.encodeByMD5(me.username + me.password));
			return ok("userInfo", userInfo(me).put("passwordChanged", !same).put("ownerType", me.ownerType));
		} else if (path.equals("/user/querySameAccountsByAccountId.htm")) {
			JSONArray users = new JSONArray();
			for (User u : data.usersByUsername(me.username)) {
				if (u != me) {
					users.put(o("name", u.name + "（" + childOrClass(u) + "）", "username", u.userId, "password", encode(u.password),
							"headIcon", u.headIcon));
				}
			}
			return ok("users", users);
		} else if (path.equals("/api/queryUserInfo.htm")) {
			return ok("message", "查询成功", "user",
					new JSONArray().put(o("username", me.username, "realname", me.name, "phone", me.phone, "password", encode(me.password))));
		} else if (path.equals("/api/queryAccountsByAccountIds.htm")) {
			JSONArray users = new JSONArray();
			for (String id : r.p("ids").split(",")) {
				User u = data.user(id.trim());
				if (u != null) {
					users.put(o("accountId", u.accountId, "username", u.username, "realname", u.name, "unitname",
							data.school.getString("name"), "sex", u.sex, "phone", u.phone, "qq", "", "photourl", u.headIcon));
				}
			}
			return ok("message", "查询成功", "user", users);
		} else if (path.equals("/user/getPasswordByAccountId.htm")) {
			return ok("message", encode(me.password));
		} else if (path.equals("/user/getTeaGroupAndCourseInfo.htm")) {
			if (me.ownerType != SchoolData.TEACHER) {
				return fail("该用户不是教师");
			}
			List<String> courses = new ArrayList<String>();
			for (String[] t : data.teaching) {
				if (t[0].equals(me.accountId)) {
					courses.add(data.className(t[1]) + data.subjects.get(t[2]));
				}
			}
			return ok("groupsStr", groupsStr(me), "subjectsStr", join(courses, "、"));
		} else if (path.equals("/user/getParStuClassTeaInfo.htm")) {
			User child = me.ownerType == SchoolData.PARENT ? data.user(me.child) : me;
			if (child == null || child.ownerType != SchoolData.STUDENT) {
				return fail("只有家长和学生有班级信息");
			}
			List<String> teachers = new ArrayList<String>();
			for (Map.Entry<String, String> t : data.classTeachers(child.classId).entrySet()) {
				teachers.add(t.getValue() + "：" + data.user(t.getKey()).name);
			}
			return ok("childName", child.name, "classGradeStr", data.grades.get(data.classes.get(child.classId)[1]), "classStr",
					data.className(child.classId), "teacherCourseTeaStr", join(teachers, "，"));
		} else if (path.equals("/user/getAccount.htm")) {
			return ok("account", o("username", me.username, "realName", me.name, "email", me.email, "phone", me.phone, "qq", "",
					"sex", me.sex, "headIcon", me.headIcon));
		} else if (path.equals("/user/updateAccountV3.htm")) {
			if (!r.p("sex").equals("1") && !r.p("sex").equals("2")) {
				return fail("性别不正确");
			}
			if (r.p("email").length() > 0 && !r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return fail("邮箱格式不正确");
			}
			me.sex = Integer.parseInt(r.p("sex"));
			me.email = r.p("email");
			return ok("message", "修改成功");
		} else if (path.equals("/user/updatePassword.htm")) {
			if (!me.password.equals(r.p("oldPassword"))) {
				return fail("原密码不正确");
			}
			if (r.p("newPassword").length() < 6) {
				return fail("新密码至少6位");
			}
			for (User u : data.usersByUsername(me.username)) {
				u.password = r.p("newPassword");
			}
			return ok("message", "密码修改成功");
		} else if (path.equals("/api/updateLoginLog.htm")) {
			String now = format(new Date(), "yyyy-MM-dd HH:mm:ss");
			if (r.p("logId").length() == 0) {
				String logId = data.nextId();
				data.loginLogs.put(logId, new String[] { me.accountId, now, null });
				return ok("logId", logId);
			}
			String[] log = data.loginLogs.get(r.p("logId"));
			if (log == null || !log[0].equals(me.accountId)) {
				return fail("登录记录不存在");
			}
			log[2] = now;
			return ok();
		} else if (path.equals("/api/uploadModuleMining.htm")) {
			try {
				JSONArray list = new JSONArray(r.p("mListStr"));
				for (int i = 0; i < list.length(); i++) {
					data.moduleMinings.add(list.getJSONObject(i));
				}
				return ok();
			} catch (JSONException e) {
				return fail("统计数据格式错误");
			}
		} else if (path.equals("/imei/saveImeiExtract.htm")) {
			if (r.p("imei").length() == 0) {
				return fail("IMEI为空");
			}
			data.imeis.put(me.accountId, r.p("imei"));
			return ok();
		} else if (path.equals("/system/addAdvice.htm")) {
			if (r.p("content").trim().length() == 0) {
				return fail("反馈内容不能为空");
			}
			data.advices.add(new String[] { me.accountId, r.p("content") });
			return ok("message", "感谢您的反馈");
		} else if (path.equals("/user/uploadHeadIcon.htm")) {
			byte[] image = r.files.get("fileItem");
			if (image == null) {
				return fail("没有上传文件");
			}
			data.files.put("/files/head/" + me.accountId + "_60.jpg", image);
			data.files.put("/files/head/" + me.accountId + "_160.jpg", image);
			me.headIcon = server.getBaseUrl() + "/files/head/" + me.accountId + "_60.jpg";
			return ok("message", "上传成功");
		} else if (path.equals("/user/upLoadImage.htm") || path.equals("/user/uploadFile.htm")) {
			byte[] file = r.files.get("fileItem");
			if (file == null || r.p("fileId").length() == 0) {
				return fail("没有上传文件");
			}
			data.files.put("/files/upload/" + r.p("fileId") + "." + r.p("fileFormat"), file);
			return ok("message", "上传成功");
		} else if (path.equals("/pay/createOrder.htm")) {
			if (r.p("payInfoId").length() == 0 || r.p("serviceId").length() == 0) {
				return fail("订单信息不完整");
			}
			data.orders.put(r.p("payInfoId"), o("accountId", me.accountId, "serviceId", r.p("serviceId"), "oldPrice", r.p("oldPrice"),
					"preferentialPrice", r.p("preferentialPrice"), "paid", false));
			return ok("orderId", r.p("payInfoId"), "message", "订单已创建");
		} else if (path.equals("/pay/checkSign.htm")) {
			JSONObject order = data.orders.get(r.p("payInfoId"));
			if (order == null) {
				return fail("订单不存在");
			}
			return order.getBoolean("paid") ? ok("message", "已支付") : fail("订单未支付");
		}
		return null;
	}

	// ---------------------------------------------------------------- messages, address books

	private JSONObject messageRequest(Req r, User me) throws JSONException {
		String path = r.path;
		if (path.equals("/address/getAllParentAndColleague2.htm")) {
			if (me.ownerType != SchoolData.TEACHER) {
				return fail("只有教师可以查看该通讯录");
			}
			JSONArray classes = familyClasses(me);
			JSONArray colleagues = new JSONArray();
			for (User u : data.users.values()) {
				if (u.ownerType == SchoolData.TEACHER && u != me) {
					colleagues.put(person(u, null));
				}
			}
			return ok("objectClassList", classes.put(o("classId", "colleague", "className", "同事", "objectUserList", colleagues)));
		} else if (path.equals("/address/getClassmateParentAndTeacher.htm")) {
			String classId = data.classOf(me);
			if (me.ownerType == SchoolData.TEACHER || classId == null) {
				return fail("只有家长和学生可以查看班级通讯录");
			}
			JSONArray users = teachersOf(classId);
			for (User u : data.families(classId)) {
				if (u != me) {
					users.put(person(u, null));
				}
			}
			return ok("objectClassList", new JSONArray().put(o("classId", classId, "className", data.className(classId), "objectUserList", users)));
		} else if (path.equals("/message/getReceiverList2.htm")) {
			if (me.ownerType == SchoolData.TEACHER) {
				return ok("objectClassList", familyClasses(me));
			}
			String classId = data.classOf(me);
			if (classId == null) {
				return fail("没有班级");
			}
			return ok("objectClassList", new JSONArray().put(o("classId", classId, "className", data.className(classId) + "老师",
					"objectUserList", teachersOf(classId))));
		} else if (path.equals("/message/getColleagueList.htm")) {
			JSONArray groups = new JSONArray();
			for (int i = 0; i < data.groups.length(); i++) {
				JSONObject g = data.groups.getJSONObject(i);
				JSONArray list = new JSONArray();
				for (String id : SchoolData.strings(g.getJSONArray("members"))) {
					User u = data.user(id);
					if (u != me) {
						list.put(o("id", u.userId, "name", u.name, "phone", u.phone, "headIcon", u.headIcon));
					}
				}
				groups.put(o("groupId", g.getString("id"), "groupName", g.getString("name"), "objectColleagueList", list));
			}
			return ok("objectGroupList", groups);
		} else if (path.equals("/message/getClassList2.htm")) {
			List<String> classes = data.noticeClasses(me);
			return classes.isEmpty() ? fail("您没有可以发送班级通知的班级") : ok("objectClassList", classList(classes));
		} else if (path.equals("/message/getClassList3.htm")) {
			List<String> classes = me.ownerType == SchoolData.TEACHER ? data.teacherClasses(me) : new ArrayList<String>();
			return classes.isEmpty() ? fail("您没有任教的班级") : ok("objectClassList", classList(classes));
		} else if (path.equals("/message/getGradeClassList.htm")) {
			return me.is("schoolAdmin") ? ok("objectGradeList", gradeList(new ArrayList<String>(data.classes.keySet())))
					: fail("只有学校管理员可以按年级发送通知");
		} else if (path.equals("/message/getGradeList3.htm")) {
			List<String> classes = me.ownerType == SchoolData.TEACHER ? data.teacherClasses(me) : new ArrayList<String>();
			return classes.isEmpty() ? fail("您没有任教的年级") : ok("objectGradeList", gradeList(classes));
		} else if (path.equals("/message/getPersonalNoticeTemplateList.htm")) {
			return templates("notice");
		} else if (path.equals("/message/getPersonalDailyPerfomanceTemplatesList.htm")) {
			return templates("dailyPerformance");
		} else if (path.equals("/message/getPersonalHomeworkTemplatesList.htm")) {
			return templates("homework");
		} else if (path.equals("/message/getSubjectClassList2.htm")) {
			Map<String, JSONArray> bySubject = new LinkedHashMap<String, JSONArray>();
			for (String[] t : data.teaching) {
				if (t[0].equals(me.accountId)) {
					if (!bySubject.containsKey(t[2])) {
						bySubject.put(t[2], new JSONArray());
					}
					bySubject.get(t[2]).put(o("classId", t[1], "className", data.className(t[1])));
				}
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONArray> e : bySubject.entrySet()) {
				list.put(o("subjectId", e.getKey(), "subjectName", data.subjects.get(e.getKey()), "objectClassList", e.getValue()));
			}
			return bySubject.isEmpty() ? fail("您没有任教的科目") : ok("objectSubjectList", list);
		} else if (path.equals("/message/getExamNameClassSubjectList2.htm")) {
			return examList(me);
		} else if (path.equals("/message/sendClassNotice.htm") || path.equals("/message/sendTibetanMessage.htm")) {
			boolean tibetan = path.endsWith("sendTibetanMessage.htm");
			List<String> allowed = tibetan ? data.teacherClasses(me) : data.noticeClasses(me);
			List<User> receivers = new ArrayList<User>();
			List<String> names = new ArrayList<String>();
			for (String classId : ids(r.p("classIds"))) {
				if (!allowed.contains(classId)) {
					return fail("您不能向" + (data.classes.containsKey(classId) ? data.className(classId) : "该班级") + "发送通知");
				}
				receivers.addAll(data.families(classId));
				names.add(data.className(classId));
			}
			if (tibetan) {
				for (String userId : ids(r.p("receiverIds"))) {
					User u = data.userByUserId(userId);
					if (u == null) {
						return fail("接收人不存在");
					}
					receivers.add(u);
					names.add(u.name);
				}
			}
			if (receivers.isEmpty()) {
				return fail("请选择接收的班级");
			}
			return send(r, me, 2, tibetan ? "藏文短信" : "班级通知", title(r.p("content")), receivers, names, tibetan, "notice");
		} else if (path.equals("/message/sendHomework.htm")) {
			String classId = r.p("classId");
			if (!data.classes.containsKey(classId) || !data.teaches(me, classId, r.p("subjectId"))) {
				return fail("您不是该班该科目的任课老师");
			}
			return send(r, me, 3, "班级作业", data.className(classId) + data.subjects.get(r.p("subjectId")) + "作业", data.families(classId),
					Arrays.asList(data.className(classId)), false, "homework");
		} else if (path.equals("/message/sendDailyPerformance.htm") || path.equals("/message/sendColleagueMessage.htm")) {
			boolean colleague = path.endsWith("sendColleagueMessage.htm");
			boolean toTeachers = colleague || me.ownerType != SchoolData.TEACHER;
			List<User> receivers = new ArrayList<User>();
			List<String> names = new ArrayList<String>();
			for (String userId : ids(r.p("receiverIds"))) {
				User u = data.userByUserId(userId);
				if (u == null || (u.ownerType == SchoolData.TEACHER) != toTeachers) {
					return fail("接收人不正确");
				}
				receivers.add(u);
				names.add(u.name);
			}
			if (receivers.isEmpty()) {
				return fail("请选择接收人");
			}
			int type = colleague ? 11 : toTeachers ? 13 : 12;
			return send(r, me, type, typeStr(type), title(r.p("content")), receivers, names, false, "dailyPerformance");
		} else if (path.equals("/message/replyColleagueMessage.htm") || path.equals("/message/replyDailyPerformance.htm")) {
			Msg msg = data.message(r.p("messageId"));
			if (msg == null || !msg.receivers.containsKey(me.accountId)) {
				return fail("无权回复该消息");
			}
			if (r.p("content").trim().length() == 0) {
				return fail("回复内容不能为空");
			}
			int type = msg.type == 12 ? 13 : msg.type == 13 ? 12 : msg.type;
			User sender = data.user(msg.senderAccountId);
			data.addMessage(type, typeStr(type), r.p("title"), r.p("content"), me, sender.name, false, Arrays.asList(sender));
			return ok("message", "回复成功");
		} else if (path.equals("/message/sendScore.htm")) {
			return sendScore(r, me);
		} else if (path.equals("/message/getLatestMsg.htm")) {
			JSONArray list = new JSONArray();
			for (String type : MSG_TYPES) {
				Msg latest = null;
				int unread = 0;
				for (Msg m : data.messages) {
					if ((inInbox(m, me) && String.valueOf(inboxType(m)).equals(type))
							|| (String.valueOf(m.type).equals(type) && m.senderAccountId.equals(me.accountId) && !m.senderDeleted
									&& me.ownerType == SchoolData.TEACHER && Arrays.asList("2", "3", "5").contains(type))) {
						latest = latest == null ? m : latest;
						unread += inInbox(m, me) && !m.receivers.get(me.accountId)[0] ? 1 : 0;
					}
				}
				if (latest != null) {
					list.put(o("type", type, "sendTime", format(new Date(latest.creationTime), "yyyy-MM-dd HH:mm"), "content", latest.content,
							"senderNameDesc", data.user(latest.senderAccountId).name, "receiverNameDesc", latest.receiverNameDesc,
							"unReadMsgCount", String.valueOf(unread)));
				}
			}
			return ok("objectMsgList", list);
		} else if (path.equals("/msgpush/getJxwoMsgCount.htm")) {
			int count = 0;
			for (Msg m : data.messages) {
				count += inInbox(m, me) && !m.receivers.get(me.accountId)[0] ? 1 : 0;
			}
			return ok("count", count);
		} else if (path.equals("/android/inboxV2.htm") || path.equals("/android/sentMessagesV2.htm")) {
			boolean inbox = path.equals("/android/inboxV2.htm");
			List<Msg> box = new ArrayList<Msg>();
			for (Msg m : data.messages) {
				if (inbox ? inInbox(m, me) && String.valueOf(inboxType(m)).equals(r.p("msgType"))
						: String.valueOf(m.type).equals(r.p("msgType")) && m.senderAccountId.equals(me.accountId) && !m.senderDeleted) {
					box.add(m);
				}
			}
			JSONArray list = new JSONArray();
			for (Msg m : page(box, r.p("messageId"), "true".equals(r.p("getNewer")))) {
				JSONArray receivers = new JSONArray();
				for (Map.Entry<String, boolean[]> e : m.receivers.entrySet()) {
					if (!inbox || e.getKey().equals(me.accountId)) {
						receivers.put(o("accountId", e.getKey(), "read", e.getValue()[0]));
					}
				}
				JSONObject item = o("id", m.id, "creationTime", o("time", m.creationTime), "typeStr", m.typeStr, "title", m.title,
						"content", m.content, "receivers", receivers, "needSms", m.needSms, "sendTime", o("time", m.creationTime));
				list.put(inbox ? item.put("senderNameDesc", data.user(m.senderAccountId).name) : item.put("receiverNameDesc", m.receiverNameDesc));
			}
			return ok("data", list);
		} else if (path.equals("/message/updateReadedFlag.htm") || path.equals("/message/removeInboxMsg.htm")) {
			Msg msg = data.message(r.p("messageId"));
			if (msg == null || !msg.receivers.containsKey(me.accountId)) {
				return fail("消息不存在");
			}
			msg.receivers.get(me.accountId)[path.endsWith("updateReadedFlag.htm") ? 0 : 1] = !"false".equals(r.p("readed"));
			return ok();
		} else if (path.equals("/message/removeSentboxMsg.htm")) {
			Msg msg = data.message(r.p("messageId"));
			if (msg == null || !msg.senderAccountId.equals(me.accountId)) {
				return fail("消息不存在");
			}
			msg.senderDeleted = true;
			return ok();
		}
		return null;
	}

	private JSONObject send(Req r, User me, int type, String typeStr, String title, List<User> receivers, List<String> names,
			boolean needSms, String template) throws JSONException {
		if (r.p("content").trim().length() == 0) {
			return fail("发送内容不能为空");
		}
		data.addMessage(type, typeStr, title, r.p("content"), me, join(names, "、"), needSms, receivers);
		if ("true".equals(r.p("saveTemplate")) && !data.templates.get(template).contains(r.p("content"))) {
			data.templates.get(template).add(r.p("content"));
		}
		return ok("message", "发送成功");
	}

	/**
	 * The box a receiver finds a message in: a teacher's remark (12) is 联系教师 (13) for the parent,
	 * a parent's message (13) is 日常表现 (12) for the teacher.
	 */
	private static int inboxType(Msg m) {
		return m.type == 12 ? 13 : m.type == 13 ? 12 : m.type;
	}

	private boolean inInbox(Msg m, User me) {
		boolean[] flags = m.receivers.get(me.accountId);
		return flags != null && !flags[1];
	}

	/** Newest first: after messageId (older) or, with getNewer, before it (newer); PAGE at most. */
	private List<Msg> page(List<Msg> box, String messageId, boolean newer) {
		int at = -1;
		for (int i = 0; i < box.size(); i++) {
			if (box.get(i).id.equals(messageId)) {
				at = i;
			}
		}
		if (messageId.length() == 0 || at < 0) {
			return box.subList(0, Math.min(PAGE, box.size()));
		}
		return newer ? box.subList(Math.max(0, at - PAGE), at) : box.subList(at + 1, Math.min(box.size(), at + 1 + PAGE));
	}

	private JSONObject sendScore(Req r, User me) throws JSONException {
		boolean exam = "1".equals(r.p("sendTypeNo"));
		JSONObject test = find(exam ? data.exams : data.quizzes, r.p("examId"));
		String classId = r.p("classId");
		if (test == null) {
			return fail("考试不存在");
		}
		List<String> subjectIds = exam ? ids(r.p("subjectIds")) : Arrays.asList(test.getString("subject"));
		if (!(exam ? SchoolData.strings(test.getJSONArray("classes")).contains(classId) : test.getString("class").equals(classId))
				|| subjectIds.isEmpty()) {
			return fail("请选择考试的班级和科目");
		}
		for (String subjectId : subjectIds) {
			if (!data.teaches(me, classId, subjectId)) {
				return fail("您不是该班" + data.subjects.get(subjectId) + "的任课老师");
			}
		}
		List<User> students = data.students(classId);
		for (User s : students) {
			List<String> parts = new ArrayList<String>();
			double total = 0;
			for (String subjectId : subjectIds) {
				Double score = score(test.getString("id"), s.accountId, subjectId);
				if (score != null && (score > 0 || "true".equals(r.p("sendZeroScore")))) {
					String part = data.subjects.get(subjectId) + number(score) + "分";
					if ("true".equals(r.p("sendAverageScore"))) {
						part += "（班级平均" + number(average(test.getString("id"), classId, subjectId)) + "分）";
					}
					parts.add(part);
					total += score;
				}
			}
			String content = s.name + " " + test.getString("name") + "：" + (parts.isEmpty() ? "暂无成绩" : join(parts, "，"));
			if ("true".equals(r.p("sendRemark")) && !parts.isEmpty()) {
				double mean = total / parts.size();
				content += "。备注：" + (mean >= 90 ? "优秀" : mean >= 75 ? "良好" : "继续努力");
			}
			List<User> receivers = new ArrayList<User>(data.parents(s));
			receivers.add(s);
			data.addMessage(5, "家校成绩", test.getString("name") + "成绩", content, me, data.className(classId), false, receivers);
		}
		return ok("message", "发送成功");
	}

	private JSONObject examList(User me) throws JSONException {
		JSONArray exams = new JSONArray();
		for (int i = 0; i < data.exams.length(); i++) {
			JSONObject e = data.exams.getJSONObject(i);
			JSONArray classes = new JSONArray();
			for (String classId : SchoolData.strings(e.getJSONArray("classes"))) {
				JSONArray subjects = new JSONArray();
				for (String subjectId : SchoolData.strings(e.getJSONArray("subjects"))) {
					if (data.teaches(me, classId, subjectId)) {
						subjects.put(o("subjectId", subjectId, "subjectName", data.subjects.get(subjectId)));
					}
				}
				if (subjects.length() > 0) {
					classes.put(o("classId", classId, "className", data.className(classId), "objectSubjectList", subjects));
				}
			}
			if (classes.length() > 0) {
				exams.put(o("examId", e.getString("id"), "examName", e.getString("name"), "objectClassList", classes));
			}
		}
		JSONArray quizzes = new JSONArray();
		for (int i = 0; i < data.quizzes.length(); i++) {
			JSONObject q = data.quizzes.getJSONObject(i);
			if (data.teaches(me, q.getString("class"), q.getString("subject"))) {
				quizzes.put(o("examId", q.getString("id"), "examName", q.getString("name"), "classId", q.getString("class"), "className",
						data.className(q.getString("class")), "subjectId", q.getString("subject"), "subjectName",
						data.subjects.get(q.getString("subject"))));
			}
		}
		return exams.length() + quizzes.length() == 0 ? fail("没有您任教的考试") : ok("examList", exams, "quizList", quizzes);
	}

	// ---------------------------------------------------------------- class circle, attendance, school life

	private JSONObject schoolRequest(Req r, User me) throws Exception {
		String path = r.path;
		if (path.equals("/classCircle/getShareContentByUserId.htm")) {
			List<Post> posts = new ArrayList<Post>();
			for (String classId : me.ownerType == SchoolData.TEACHER ? data.teacherClasses(me) : Arrays.asList(data.classOf(me))) {
				posts.addAll(circle.getPosts(classId));
			}
			JSONArray list = new JSONArray();
			for (Post p : sharePage(posts, r)) {
				list.put(o("id", p.id, "classId", p.classId, "userId", userId(p.accountId), "words", str(p.words), "shareType", 1, "sounds",
						soundsUrl(p), "timeLength", p.timeLength, "pics", picsUrls(p), "topId", p.id, "creationTime", o("time", p.time),
						"realName", realName(p.accountId), "headIconUrl", headIcon(p.accountId), "picsTip", "", "praiseList", praises(p),
						"commentList", comments(p)));
			}
			return ok("classShareList", list);
		} else if (path.equals("/classCircle/getAllOrUnReadMessage.htm")) {
			JSONArray list = new JSONArray();
			Map<String, JSONObject> shares = new LinkedHashMap<String, JSONObject>();
			for (Interaction i : circle.getInteractions(me.accountId)) {
				Post p = circle.getPost(i.postId);
				if (p == null || ("1".equals(r.p("isNew")) && !i.isNew)) {
					continue;
				}
				int pieceType = p.words != null && p.words.length() > 0 ? 1 : !p.pictures.isEmpty() ? 2 : 3;
				list.put(o("headIconUrl", headIcon(i.fromAccountId), "creationTime", o("time", i.time), "classId", p.classId, "commentId",
						str(i.commentId), "shareType", i.commentId == null ? 3 : 2, "commentContent", str(i.words), "sharePieceType", pieceType,
						"sharePiece", pieceType == 1 ? p.words : pieceType == 2 ? picsUrls(p).split(",")[0] : soundsUrl(p), "userId",
						userId(i.fromAccountId), "userName", realName(i.fromAccountId), "shareId", p.id, "isNew", i.isNew ? 1 : 0));
				shares.put(p.id, o("id", p.id, "shareContentObj", shareContent(p)));
			}
			return ok("classShareNewNumList", list, "allShareArray", new JSONArray(shares.values()));
		} else if (path.equals("/classCircle/getPersonalClassShare.htm")) {
			User person = data.userByUserId(r.p("personalUserId"));
			if (person == null) {
				return fail("用户不存在");
			}
			List<Post> posts = new ArrayList<Post>();
			for (Post p : circle.getPosts(null)) {
				if (p.accountId.equals(person.accountId)) {
					posts.add(p);
				}
			}
			Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
			for (Post p : sharePage(posts, r)) {
				String day = format(new Date(p.time), "yyyy-MM-dd");
				if (!days.containsKey(day)) {
					days.put(day, new JSONArray());
				}
				days.get(day).put(shareContent(p));
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONArray> e : days.entrySet()) {
				list.put(o("dateStr", e.getKey(), "shareContentArray", e.getValue()));
			}
			return ok("allMyDayShareArray", list);
		} else if (path.equals("/classCircle/deletePersonalClassShare.htm")) {
			if ("1".equals(r.p("shareType"))) {
				Post p = circle.getPost(r.p("shareId"));
				if (p == null || !p.accountId.equals(me.accountId)) {
					return fail("只能删除自己的分享");
				}
				circle.removePost(p.id);
				return ok();
			}
			for (Post p : circle.getPosts(null)) {
				for (Comment c : p.comments) {
					if (c.id.equals(r.p("shareId")) && (c.accountId.equals(me.accountId) || p.accountId.equals(me.accountId))) {
						circle.removeComment(c.id);
						return ok();
					}
				}
			}
			return fail("只能删除自己的评论");
		} else if (path.equals("/classCircle/clearAllNewNums.htm")) {
			circle.clearNewCount(me.accountId);
			return ok();
		} else if (path.equals("/clazz/getClassesByTeacherID.htm")) {
			if (me.ownerType != SchoolData.TEACHER) {
				return fail("只有教师有任教班级");
			}
			JSONArray list = new JSONArray();
			for (String classId : data.teacherClasses(me)) {
				list.put(o("classId", classId, "className", data.className(classId), "isChargeTeacher", me.chargeClasses.contains(classId) ? "1" : "0"));
			}
			return ok("objectList", list);
		} else if (path.equals("/clazz/getClassteacherClasses.htm")) {
			return me.chargeClasses.isEmpty() ? fail("您不是班主任") : ok("objectList", classList(me.chargeClasses));
		} else if (path.equals("/clazz/getClassSignState.htm")) {
			String classId = r.p("classId");
			if (me.ownerType != SchoolData.TEACHER || !data.teacherClasses(me).contains(classId)) {
				return fail("您不是该班的老师");
			}
			JSONArray list = new JSONArray();
			for (User s : data.students(classId)) {
				list.put(o("status", signState(classId, s, r.p("scheduleId")), "headIcon", s.headIcon, "studentName", s.name, "accountId",
						s.accountId, "classId", classId));
			}
			return ok("objectList", list);
		} else if (path.equals("/clazz/getAppointDayScheduleRecord.htm")) {
			if (parseDay(r.p("dateStr")) == null) {
				return fail("日期格式不正确");
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < data.schedules.length(); i++) {
				JSONObject s = data.schedules.getJSONObject(i);
				list.put(o("scheduleId", s.getString("id"), "scheduleName", s.getString("name")));
			}
			return ok("objectList", list);
		} else if (path.equals("/clazz/getClassEveryScheduleStatistics.htm")) {
			String classId = r.p("classId");
			Date day = parseDay(r.p("dateStr"));
			if (!data.classes.containsKey(classId) || day == null) {
				return fail("请选择班级和日期");
			}
			JSONArray list = new JSONArray();
			for (String scheduleId : r.p("scheduleIdsStr").split(",")) {
				int late = 0, normal = 0, missing = 0;
				for (User s : data.students(classId)) {
					JSONObject record = null;
					for (JSONObject a : records(s, day, day)) {
						record = scheduleId.equals(a.getString("schedule")) ? a : record;
					}
					late += record != null && "迟到".equals(record.getString("scheduleType")) ? 1 : 0;
					normal += record != null && !"迟到".equals(record.getString("scheduleType")) ? 1 : 0;
					missing += record == null ? 1 : 0;
				}
				list.put(o("classScheduleDetailList", new JSONArray().put(o("description", "迟到", "count", late))
						.put(o("description", "未刷卡", "count", missing)).put(o("description", "正常", "count", normal))
						.put(o("description", "短信已发送", "count", late + normal))));
			}
			return ok("objectList", list);
		} else if (path.equals("/schedule/getParStuCurrentMonthSchedule.htm") || path.equals("/schedule/getStudentScheduleByDate.htm")
				|| path.equals("/schedule/getParStuCurrentSchedule.htm")) {
			User child = me.ownerType == SchoolData.PARENT ? data.user(me.child) : me;
			if (child == null || child.ownerType != SchoolData.STUDENT) {
				return fail("只有家长和学生可以查询考勤");
			}
			return attendance(r, child);
		} else if (path.equals("/schedule/getIsSyncById.htm")) {
			return ok("isSync", data.school.getInt("swipeCardMode"));
		} else if (path.equals("/courseSchedule/getTeaCurrentWeekCourseSchedule.htm")
				|| path.equals("/courseSchedule/getParStuCurrentWeekCourseSchedule.htm")) {
			boolean teacher = path.contains("getTea");
			String classId = data.classOf(me);
			if (teacher != (me.ownerType == SchoolData.TEACHER) || (!teacher && classId == null)) {
				return fail("没有课程表");
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < data.timetable.length(); i++) {
				JSONObject t = data.timetable.getJSONObject(i);
				String teacherId = data.teacherOf(t.getString("class"), t.getString("subject"));
				if (teacher ? me.accountId.equals(teacherId) : t.getString("class").equals(classId)) {
					list.put(o("dayOfWeek", t.getInt("dayOfWeek"), "section", t.getInt("section"), "subjectName",
							data.subjects.get(t.getString("subject")), teacher ? "className" : "teacherName",
							teacher ? data.className(t.getString("class")) : teacherId == null ? "" : data.user(teacherId).name));
				}
			}
			return ok("objectList", list);
		} else if (path.equals("/extend/addElecGrow.htm")) {
			return addElecGrow(r);
		} else if (path.equals("/extend/getWeekRecipeByDay.htm")) {
			if (!data.school.getString("id").equals(r.p("schoolId"))) {
				return fail("学校不存在");
			}
			Date day = r.p("dateStr").length() == 0 ? new Date() : parseDay(r.p("dateStr"));
			if (day == null) {
				return fail("日期格式不正确");
			}
			Calendar monday = Calendar.getInstance();
			monday.setTime(day);
			monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			Calendar thisMonday = Calendar.getInstance();
			thisMonday.add(Calendar.DATE, -((thisMonday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			long weeksAgo = Math.round((thisMonday.getTimeInMillis() - monday.getTimeInMillis()) / (7 * 24 * 3600000.0));
			JSONArray list = new JSONArray();
			for (int i = 0; i < data.recipes.length(); i++) {
				JSONObject recipe = new JSONObject(data.recipes.getJSONObject(i).toString());
				if (recipe.optInt("weeksAgo") != weeksAgo) {
					continue;
				}
				Calendar date = (Calendar) monday.clone();
				date.add(Calendar.DATE, recipe.getInt("weekDay") - 2);
				list.put(recipe.put("date", format(date.getTime(), "yyyy-MM-dd")));
			}
			return ok("weekRecipeArray", list);
		} else if (path.equals("/examScore/checkMore.htm") || path.equals("/examScore/getParStuAllExamScore.htm")) {
			User child = me.ownerType == SchoolData.PARENT ? data.user(me.child) : me;
			if (child == null || child.ownerType != SchoolData.STUDENT) {
				return fail("只有家长和学生可以查询成绩");
			}
			return examScores(child, path.contains("checkMore") ? r.p("examId") : null);
		}
		return null;
	}

	private JSONObject attendance(Req r, User child) throws JSONException {
		boolean swipe = data.school.getInt("swipeCardMode") == 1;
		Calendar today = Calendar.getInstance();
		if (r.path.endsWith("getParStuCurrentSchedule.htm")) {
			JSONArray list = new JSONArray();
			for (JSONObject a : records(child, today.getTime(), today.getTime())) {
				list.put(o("recordTime", a.getString("time"), "ioType", a.getInt("ioType")));
			}
			return ok("objectList", list);
		}
		boolean month = r.path.endsWith("getParStuCurrentMonthSchedule.htm");
		Date from, to;
		if (month) {
			Calendar first = (Calendar) today.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			from = first.getTime();
			to = today.getTime();
		} else {
			from = parseDay(r.p("beginTime"));
			to = parseDay(r.p("endTime"));
			if (from == null || to == null) {
				return fail("日期格式不正确");
			}
		}
		Map<String, JSONArray> days = new LinkedHashMap<String, JSONArray>();
		for (JSONObject a : records(child, from, to)) {
			String day = a.getString("day");
			if (!days.containsKey(day)) {
				days.put(day, new JSONArray());
			}
			days.get(day).put(month ? (swipe ? o("recordTimeStr", a.getString("time"), "scheduleType", a.getString("scheduleType"))
					: o("recordTimeStr", a.getString("time"), "ioType", a.getInt("ioType"))) : o("recordTime", a.getString("time")));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> e : days.entrySet()) {
			list.put(month ? o("schoolSwipeCardType", swipe ? "1" : "0", "recordDateStr", e.getKey(), "stuName", child.name, "recordList", e.getValue())
					: o("day", e.getKey(), "objectList", e.getValue()));
		}
		return ok(month ? "objectList" : "result", list);
	}

	/** The student's attendance records from..to (days), each with its "day", newest day first. */
	private List<JSONObject> records(User student, Date from, Date to) throws JSONException {
		String first = format(from, "yyyy-MM-dd"), last = format(to, "yyyy-MM-dd");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < data.attendance.length(); i++) {
			JSONObject a = data.attendance.getJSONObject(i);
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -a.getInt("daysAgo"));
			String d = format(day.getTime(), "yyyy-MM-dd");
			if (a.getString("student").equals(student.accountId) && d.compareTo(first) >= 0 && d.compareTo(last) <= 0) {
				list.add(new JSONObject(a.toString()).put("day", d));
			}
		}
		return list;
	}

	private int signState(String classId, User s, String scheduleId) throws JSONException {
		Integer state = data.signStates.get(classId + "|" + s.accountId);
		if (state != null) {
			return state;
		}
		for (JSONObject a : records(s, new Date(), new Date())) {
			if (a.getString("schedule").equals(scheduleId)) {
				return 1;
			}
		}
		return 3;
	}

	private JSONObject modifySignState(Req r) throws JSONException {
		User s = data.user(r.p("accountId"));
		String classId = r.p("classId");
		if (s == null || !classId.equals(s.classId)) {
			return fail("学生不在该班级");
		}
		if (!Arrays.asList("1", "2", "3").contains(r.p("status"))) {
			return fail("考勤状态不正确");
		}
		data.signStates.put(classId + "|" + s.accountId, Integer.valueOf(r.p("status")));
		String scheduleId = data.schedules.getJSONObject(0).getString("id");
		int[] counts = new int[4];
		for (User student : data.students(classId)) {
			counts[signState(classId, student, scheduleId)]++;
		}
		return ok("object", o("normalNum", String.valueOf(counts[1]), "leaveNum", String.valueOf(counts[2]), "absentNum",
				String.valueOf(counts[3])));
	}

	private JSONObject addElecGrow(Req r) throws JSONException {
		User student = data.user(r.p("accountId"));
		if (student == null || student.ownerType != SchoolData.STUDENT) {
			return fail("学生不存在");
		}
		// photos and videos name their uploaded files; a text record (type 3) is the text itself
		boolean text = "3".equals(r.p("type"));
		List<String> urls = new ArrayList<String>();
		for (String name : text ? new String[] { r.p("content") } : r.p("content").split(",")) {
			if (name.trim().length() > 0) {
				urls.add(text ? name : server.getBaseUrl() + "/files/upload/" + name.trim());
			}
		}
		if (urls.isEmpty()) {
			return fail("没有上传内容");
		}
		String time = r.p("creation_time").length() > 0 ? r.p("creation_time") : format(new Date(), "yyyy-MM-dd HH:mm:ss");
		data.elecGrows.add(0, o("id", r.p("id").length() > 0 ? r.p("id") : data.nextId(), "accountId", student.accountId, "creationTime",
				time, "type", Integer.parseInt(r.p("type").length() > 0 ? r.p("type") : "1"), "content", join(urls, ","), "teacherId",
				r.p("teacherId")));
		return ok("message", "保存成功");
	}

	private JSONObject elecGrowList(Req r) throws JSONException {
		boolean byTeacher = r.params.containsKey("teacherId");
		String who = byTeacher ? r.p("teacherId") : r.p("accountId");
		if (data.user(who) == null) {
			return fail("用户不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject g : data.elecGrows) {
			boolean older = !"1".equals(r.p("eventType")) || r.p("salt").length() == 0
					|| parseTime(g.getString("creationTime")) < Long.parseLong(r.p("salt"));
			if (who.equals(g.getString(byTeacher ? "teacherId" : "accountId")) && older && list.length() < PAGE) {
				list.put(g);
			}
		}
		return ok("elecGrowArray", list);
	}

	private JSONObject examScores(User child, String afterExamId) throws JSONException {
		List<JSONObject> tests = new ArrayList<JSONObject>();
		for (JSONArray array : new JSONArray[] { data.exams, data.quizzes }) {
			for (int i = 0; i < array.length(); i++) {
				tests.add(array.getJSONObject(i));
			}
		}
		JSONArray list = new JSONArray();
		boolean started = afterExamId == null || afterExamId.length() == 0;
		for (JSONObject test : tests) {
			JSONArray subjects = new JSONArray();
			String classId = child.classId;
			for (String subjectId : data.subjects.keySet()) {
				Double score = score(test.getString("id"), child.accountId, subjectId);
				if (score != null) {
					subjects.put(o("subjectName", data.subjects.get(subjectId), "score", number(score), "avgScore",
							number(average(test.getString("id"), classId, subjectId)), "examScoreType", String.valueOf(test.optInt("scoreType", 1))));
				}
			}
			if (started && subjects.length() > 0 && (afterExamId == null || list.length() < 5)) {
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DATE, -test.getInt("daysAgo"));
				list.put(o("examId", test.getString("id"), "examName", test.getString("name"), "startTime", format(day.getTime(), "yyyy-MM-dd"),
						"objectList", subjects));
			}
			started = started || test.getString("id").equals(afterExamId);
		}
		return ok("resultList", list);
	}

	private Double score(String examId, String studentId, String subjectId) throws JSONException {
		for (int i = 0; i < data.scores.length(); i++) {
			JSONObject s = data.scores.getJSONObject(i);
			if (s.getString("exam").equals(examId) && s.getString("student").equals(studentId) && s.getString("subject").equals(subjectId)) {
				return s.getDouble("score");
			}
		}
		return null;
	}

	private double average(String examId, String classId, String subjectId) throws JSONException {
		double sum = 0;
		int n = 0;
		for (User s : data.students(classId)) {
			Double score = score(examId, s.accountId, subjectId);
			if (score != null) {
				sum += score;
				n++;
			}
		}
		return n == 0 ? 0 : Math.round(sum * 10 / n) / 10.0;
	}

	private JSONObject columnList(Req r) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; "6501".equals(r.p("columnType")) && i < data.news.length(); i++) {
			JSONObject n = data.news.getJSONObject(i);
			list.put(o("id", n.getString("id"), "publishTime", n.getString("publishTime"), "title", n.getString("title"), "modifyTime",
					n.getString("publishTime"), "pictureUrl", "", "content", n.getString("content"), "source", n.getString("source"),
					"remark", n.getString("remark"), "type", 1));
		}
		return ok("columnList", list);
	}

	/** The news page (getColumnDetailV3.htm?id=) or the web login page; null if not found. */
	String page(Req r) throws JSONException {
		if (r.path.equals("/android/login.htm")) {
			User u = data.user(r.p("accountId"));
			if (u == null || !r.p("password").equals(SecurityUtils.encodeByMD5(u.password) + SecurityUtils.encodeBySHA1(u.password))) {
				return "<html><body>用户名或密码错误</body></html>";
			}
			return "<html><body>" + html(u.name) + "，欢迎访问" + html(data.school.getString("name")) + "</body></html>";
		}
		JSONObject n = find(data.news, r.p("id"));
		return n == null ? null : "<html><head><meta charset=\"UTF-8\"><title>" + html(n.getString("title")) + "</title></head><body><h3>"
				+ html(n.getString("title")) + "</h3><p>" + html(n.getString("source")) + " " + html(n.getString("publishTime"))
				+ "</p><p>" + html(n.getString("content")) + "</p></body></html>";
	}

	// ---------------------------------------------------------------- helpers

	/** Each class the teacher sees, with its students and parents. */
	private JSONArray familyClasses(User teacher) throws JSONException {
		JSONArray classes = new JSONArray();
		for (String classId : data.teacherClasses(teacher)) {
			JSONArray users = new JSONArray();
			for (User u : data.families(classId)) {
				users.put(person(u, null));
			}
			classes.put(o("classId", classId, "className", data.className(classId), "objectUserList", users));
		}
		return classes;
	}

	private JSONArray teachersOf(String classId) throws JSONException {
		JSONArray users = new JSONArray();
		for (Map.Entry<String, String> t : data.classTeachers(classId).entrySet()) {
			users.put(person(data.user(t.getKey()), t.getValue()));
		}
		return users;
	}

	private JSONObject person(User u, String subject) throws JSONException {
		JSONObject person = o("id", u.userId, "name", u.name, "phone", u.phone, "ownerType", u.ownerType, "sex", String.valueOf(u.sex),
				"accountId", u.accountId, "headIcon", u.headIcon);
		return subject == null ? person : person.put("subject", subject);
	}

	private JSONArray classList(List<String> classIds) {
		JSONArray list = new JSONArray();
		for (String classId : classIds) {
			list.put(o("classId", classId, "className", data.className(classId)));
		}
		return list;
	}

	private JSONArray gradeList(List<String> classIds) {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> grade : data.grades.entrySet()) {
			List<String> inGrade = new ArrayList<String>();
			for (String classId : classIds) {
				if (data.classes.get(classId)[1].equals(grade.getKey())) {
					inGrade.add(classId);
				}
			}
			if (!inGrade.isEmpty()) {
				list.put(o("gradeId", grade.getKey(), "gradeName", grade.getValue(), "objectClassList", classList(inGrade)));
			}
		}
		return list;
	}

	private JSONObject templates(String kind) throws JSONException {
		JSONArray list = new JSONArray();
		for (String content : data.templates.get(kind)) {
			list.put(o("content", content));
		}
		return ok("objectList", list);
	}

	private String groupsStr(User u) throws JSONException {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < data.groups.length(); i++) {
			JSONObject g = data.groups.getJSONObject(i);
			if (SchoolData.strings(g.getJSONArray("members")).contains(u.accountId)) {
				names.add(g.getString("name"));
			}
		}
		return join(names, "、");
	}

	private String childOrClass(User u) {
		User child = data.user(u.child);
		return child != null ? child.name : data.className(data.classOf(u));
	}

	private static String typeStr(int type) {
		switch (type) {
		case 11:
			return "同事留言";
		case 12:
			return "日常表现";
		case 13:
			return "联系教师";
		default:
			return "";
		}
	}

	/** Newest first; eventType 1 (older page) takes shares before salt, otherwise up to salt. */
	private List<Post> sharePage(List<Post> posts, Req r) {
		List<Post> sorted = new ArrayList<Post>(posts);
		java.util.Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
		long salt = r.p("salt").length() > 0 ? Long.parseLong(r.p("salt")) : Long.MAX_VALUE;
		List<Post> page = new ArrayList<Post>();
		for (Post p : sorted) {
			if (("1".equals(r.p("eventType")) ? p.time < salt : p.time <= salt) && page.size() < PAGE) {
				page.add(p);
			}
		}
		return page;
	}

	private JSONObject shareContent(Post p) throws JSONException {
		return o("creationTime", format(new Date(p.time), "yyyy-MM-dd HH:mm"), "id", p.id, "userId", userId(p.accountId), "words",
				str(p.words), "timeLength", p.timeLength, "realName", realName(p.accountId), "shareType", 1, "soundsUrl", soundsUrl(p),
				"picsUrls", picsUrls(p), "headIconUrl", headIcon(p.accountId), "praiseArray", praises(p), "commentArray", comments(p));
	}

	private JSONArray praises(Post p) throws JSONException {
		JSONArray list = new JSONArray();
		int sequence = 0;
		for (Praise praise : p.praises) {
			list.put(o("classId", p.classId, "creationTime", praise.time, "topId", p.id, "userId", userId(praise.accountId), "realName",
					realName(praise.accountId), "sequence", ++sequence));
		}
		return list;
	}

	private JSONArray comments(Post p) throws JSONException {
		JSONArray list = new JSONArray();
		for (Comment c : p.comments) {
			list.put(o("id", c.id, "topId", p.id, "userId", userId(c.accountId), "realName", realName(c.accountId), "words", str(c.words),
					"replyUserId", str(c.replyUserId), "replyName", str(c.replyName), "creationTime", c.time));
		}
		return list;
	}

	/** The post's pictures, served as /files/circle/id/n.jpg, joined with commas. */
	private String picsUrls(Post p) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; i < p.pictures.size(); i++) {
			String path = "/files/circle/" + p.id + "/" + i + ".jpg";
			data.files.put(path, p.pictures.get(i));
			urls.add(server.getBaseUrl() + path);
		}
		return join(urls, ",");
	}

	private String soundsUrl(Post p) {
		if (p.voice == null || p.voice.length == 0) {
			return "";
		}
		String path = "/files/circle/" + p.id + "/voice.amr";
		data.files.put(path, p.voice);
		return server.getBaseUrl() + path;
	}

	private String userId(String accountId) {
		User u = data.user(accountId);
		return u == null ? "" : u.userId;
	}

	private String realName(String accountId) {
		User u = data.user(accountId);
		return u == null ? "" : u.name;
	}

	private String headIcon(String accountId) {
		User u = data.user(accountId);
		return u == null ? "" : u.headIcon;
	}

	private static JSONObject find(JSONArray array, String id) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString("id").equals(id)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/** Ids joined with ";", "," or blanks. */
	private static List<String> ids(String joined) {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : joined.split("[;,\\s]+")) {
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		return new ArrayList<String>(ids);
	}

	private static String title(String content) {
		return content.length() > 15 ? content.substring(0, 15) + "…" : content;
	}

	private static String number(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String join(List<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(sb.length() > 0 ? separator : "").append(part);
		}
		return sb.toString();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The app's SecurityUtils.decodeBySelf reverses this: Base64 of the UTF-8 bytes. */
	private static String encode(String password) {
		try {
			return java.util.Base64.getEncoder().encodeToString(password.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parseDay(String day) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			return format.parse(day);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	private static long parseTime(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
