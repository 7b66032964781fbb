/*
 * Runs the app's own login, messaging, score, address-book and timetable tasks against the servers
 * that StandInServers starts, then checks what other accounts read back. setUp fetches the
 * dbconfig CSV from the local server and keeps one row as the WebsiteConfig that every login
 * needs. user() builds on login(), and inbox() reads one message type through EtohMsgTask. Each
 * task goes through run(), which blocks on the background work and then idles the main looper, so
 * onPostExecute and its callbacks finish before the asserts.
 */
package standin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.zjcu.android.asynctask.EtohMsgTask;
import net.quatenex.szxy.zjcu.android.asynctask.login.LoginTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.ReplyDailyPerformanceTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendClassNoticeTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendDailyPerformanceTask;
import net.quatenex.szxy.zjcu.android.asynctask.message.SendScoreTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.GetParCourseScheduleTask;
import net.quatenex.szxy.zjcu.android.asynctask.user.ParentAddressBookTask;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.CourseInfo;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.SzxyHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own tasks against the school platform stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolServerTest {

	/**
	 * Bare Activity that every task is built with as its Context.
	 */
	private Activity activity;
	/**
	 * Set once in setUp and handed to every login and to the raw signed request.
	 */
	private WebsiteConfig websiteConfig;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the website config the app loads from the dbconfig CSV (Main.updateDatabaseConfig)
		String csv = HttpUtils.requestURL("http://127.0.0.1:18080/dbconfig.csv", 5000, 5000);
		// Each non-empty line that does not start with "#" overwrites the last, so the last such
		// row wins. A CSV with none leaves websiteConfig null, and the assert below then throws.
		for (String line : csv.split("\n")) {
			if (line.length() > 0 && !line.startsWith("#")) {
				websiteConfig = new WebsiteConfig(line.split(","));
			}
		}
		// Checks that the chosen row points its weixin server at the local port 18090.
		assertEquals("127.0.0.1:18090", websiteConfig.getWeixinServerUrl());
	}

	@After
	public void tearDown() {
		StandInServers.stop();
	}

	@Test
	public void loginReturnsTheAccountsOfTheUserNameOrTheServersMessage() throws Exception {
		// One user name can own several accounts: this phone login returns two LoginedUser
		// entries, the first being 40001.
		Result ok = login("13900000001", "Jia2024");
		assertTrue(ok.isSuccess());
		List<?> users = (List<?>) ok.getObject();
		assertEquals(2, users.size());
		assertEquals("40001", ((LoginedUser) users.get(0)).getAccountId());
		assertEquals("40002", ((LoginedUser) users.get(1)).getAccountId());

		// A wrong password throws no exception; the Result fails and carries the server's message
		// text.
		Result wrong = login("13900000001", "wrong");
		assertFalse(wrong.isSuccess());
		assertEquals("用户名或密码错误", wrong.getMessage());
	}

	@Test
	public void classNoticeReachesParentsOfThatClassOnly() throws Exception {
		LoginedUser teacher = user("wangfang", "Wang2024");
		// This task gives the framework's generic Result, not the app's entity Result that the
		// other tasks give, hence the fully qualified name.
		com.selmelia.andframe.bigapple.asynctask.helper.Result<String> sent = run(new SendClassNoticeTask(activity, false)
				.execute(teacher, "c1; ", "", "周五下午开家长会", Boolean.FALSE));
		assertTrue(sent.getMessage(), sent.isSuccess());

		// The notice shows in type "2" of one parent's inbox and not in the other parent's.
		assertTrue(inbox(user("13900000001", "Jia2024"), "2").contains("周五下午开家长会"));
		assertFalse(inbox(user("13900000003", "Zhou2024"), "2").contains("周五下午开家长会"));

		// a class the teacher is not in charge of: the server's reason reaches the fail branch
		com.selmelia.andframe.bigapple.asynctask.helper.Result<String> refused = run(new SendClassNoticeTask(activity, false)
				.execute(teacher, "c2; ", "", "x", Boolean.FALSE));
		// The refusal comes back as a failed Result with the server's own wording, not as an
		// exception.
		assertFalse(refused.isSuccess());
		assertEquals("您不能向一年级(2)班发送通知", refused.getMessage());
	}

	@Test
	public void replyToDailyPerformanceGoesBackToTheTeacher() throws Exception {
		LoginedUser teacher = user("wangfang", "Wang2024");
		LoginedUser parent = user("13900000002", "Liu2024");
		assertTrue(run(new SendDailyPerformanceTask(activity, false).execute(teacher, "u40003; ", "", "今天表现很好", Boolean.FALSE))
				.isSuccess());
		// Type "13" is where the parent finds the daily performance. The first message's id and
		// title are reused to reply to it.
		List<HashMap<String, Object>> messages = (List<HashMap<String, Object>>) run(
				new EtohMsgTask(activity, false, "13", false, null).execute(new Params(parent))).getObject();
		assertEquals("今天表现很好", messages.get(0).get("realContent"));

		// The reply carries the original message's id and a "re:"-prefixed title.
		com.selmelia.andframe.bigapple.asynctask.helper.Result<String> reply = run(new ReplyDailyPerformanceTask(activity, false)
				.execute(parent, messages.get(0).get("id"), "谢谢老师", "re:" + messages.get(0).get("title")));
		assertEquals("回复成功", reply.getMessage());
		// The teacher reads the reply back under type "12".
		assertTrue(inbox(teacher, "12").contains("谢谢老师"));
	}

	@Test
	public void scoresGoOnlyFromTheSubjectsTeacherAndCarryTheChildsScore() throws Exception {
		LoginedUser maths = user("liqiang", "Li2024");
		LoginedUser chinese = user("zhaolei", "Zhao2024");
		// The same exam, class and subject are refused for the other teacher, which shows the
		// server checks who teaches the subject.
		assertFalse(run(new SendScoreTask(activity, false).execute(chinese, 1, "e1", "c1", "sub2;", "", false, false, false))
				.isSuccess());
		assertTrue(run(new SendScoreTask(activity, false).execute(maths, 1, "e1", "c1", "sub2;", "", false, true, false)).isSuccess());
		// The parent's type "5" inbox must carry the child's score line together with the class
		// average.
		assertTrue(inbox(user("13900000001", "Jia2024"), "5").contains("李小明 第一学期期中考试：数学88分（班级平均44分）"));
	}

	@Test
	public void parentSeesTheClassTeachersWithTheirSubjectsAndTimetable() throws Exception {
		LoginedUser parent = user("13900000001", "Jia2024");
		Result book = run(new ParentAddressBookTask(activity, false).execute(new Params(parent)));
		Clazz clazz = ((List<Clazz>) book.getObject()).get(0);
		assertEquals("一年级(1)班", clazz.getName());
		EtohUser first = clazz.getUserList().get(0);
		assertEquals("王芳", first.getName());
		assertEquals("语文", first.getSubject());

		Result timetable = run(new GetParCourseScheduleTask(activity, false).execute(new Params(parent)));
		CourseInfo monday1 = ((List<CourseInfo>) timetable.getObject()).get(0);
		// The first entry's day is 2, the value of Calendar.MONDAY, and its teacher is the class's
		// first listed teacher.
		assertEquals(2, monday1.getDayOfWeek());
		assertEquals("王芳", monday1.getTeacherName());
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndUnsignedRequestsAreRefused() throws Exception {
		LoginedUser student = user("lixiaoming", "Ming2024");
		// A wrong old password is refused with the server's message and changes nothing.
		assertEquals("原密码不正确", SzxyHttpUtils.updatePassword("nope", "Ming2025x", student).getMessage());
		assertTrue(SzxyHttpUtils.updatePassword("Ming2024", "Ming2025x", student).isSuccess());
		// After the change only the new password logs in.
		assertFalse(login("lixiaoming", "Ming2024").isSuccess());
		assertTrue(login("lixiaoming", "Ming2025x").isSuccess());

		// signed with another account's key, as SecurityUtils computes it
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", student.getAccountId());
		// The reply is plain text, so the refusal is looked for inside it rather than expected as
		// an exception.
		String reply = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/message/getLatestMsg.htm", params, "20001");
		assertTrue(reply, reply.contains("请求签名校验失败"));
	}

	private Result login(String username, String password) throws Exception {
		LoginUser loginUser = new LoginUser();
		loginUser.setUsername(username);
		loginUser.setPassword(password);
		loginUser.setWebsiteConfig(websiteConfig);
		LoginTask task = new LoginTask(activity);
		// as the login screen does: the result is handled by callbacks, not toasted
		AsyncTaskSuccessCallback ignore = new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
			}
		};
		task.setAsyncTaskSuccessCallback(ignore);
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Result result) {
			}
		});
		// The LoginUser is wrapped as the single task argument; run() returns the task's Result
		// whether the login succeeded or not.
		return run(task.execute(new Params(loginUser)));
	}

	/**
	 * Fails the test with the server's message when login fails. When a name owns several accounts
	 * it takes the first.
	 */
	private LoginedUser user(String username, String password) throws Exception {
		Result result = login(username, password);
		assertTrue(result.getMessage(), result.isSuccess());
		return (LoginedUser) ((List<?>) result.getObject()).get(0);
	}

	/** The contents of the user's inbox of that message type, as the app's EtohMsgTask reads it. */
	private String inbox(LoginedUser user, String msgType) throws Exception {
		// Asserts the read itself succeeds, so a failing inbox read cannot pass as a missing
		// message.
		Result result = run(new EtohMsgTask(activity, false, msgType, false, null).execute(new Params(user)));
		assertTrue(result.getMessage(), result.isSuccess());
		StringBuilder contents = new StringBuilder();
		for (Object message : (List<?>) result.getObject()) {
			// Only the realContent of each message is kept, one per line, so callers match with
			// contains.
			contents.append(((Map<?, ?>) message).get("realContent")).append('\n');
		}
		return contents.toString();
	}

	/** Waits for the task's background work, then runs its onPostExecute on the main looper. */
	private static <R> R run(AsyncTask<?, ?, R> task) throws Exception {
		// Blocks the test thread for up to 20 seconds on doInBackground and throws
		// TimeoutException after that. The value is read before onPostExecute has run.
		R result = task.get(20, TimeUnit.SECONDS);
		// onPostExecute is posted to the main looper, which runs posted work only when idled here.
		// Without this, callbacks and toasts would not happen before the asserts.
		shadowOf(getMainLooper()).idle();
		return result;
	}
}
