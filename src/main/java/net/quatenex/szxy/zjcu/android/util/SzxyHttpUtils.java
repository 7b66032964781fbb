/*
 * Sends account, login-log and message requests to the platform's server and turns the JSON
 * replies into Result objects or saved preferences. Every request goes through post, which appends
 * the path to the user's configured server URL and parses the reply. A reply whose success field
 * is "1" counts as success. Queries and updates run on the caller's thread and return a Result.
 * logLogin and the message flag and delete calls each start their own thread and only log
 * failures.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.app.Activity;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.model.https.UserInfoHttpsModel;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 校园平台的账号、登录日志和收发件箱操作。查询与修改同步返回结果（调用方在后台线程中调用）；
 * 登录日志、已读标记和删除在新线程中发送，调用方不等结果。
 */
public abstract class SzxyHttpUtils {

	/**
	 * 记录一次登录：服务器返回的日志编号存为 login_logId（退出时由 LogOutUpdateTask 报下线时间），
	 * 当天日期存为 last.login.in.date+accountId。
	 */
	public static void logLogin(final Activity activity, final LoginedUser user, final String accountId) {
		new Thread() {
			@Override
			public void run() {
				// The outcome is only written to preferences and is never returned to the caller.
				Map<String, String> params = new HashMap<String, String>();
				params.put("accountId", accountId);
				params.put("userId", user.getUserId());
				try {
					JSONObject json = post(user, "/api/updateLoginLog.htm", params);
					// Preferences are written only on a success reply. A missing success or logId
					// field throws JSONException, which is logged.
					if (json != null && "1".equals(json.getString("success"))) {
						PreferenceModel preferences = PreferenceModel.instance(activity);
						preferences.saveSystemProperties("login_logId", json.getString("logId"), Types.STRING);
						// The account ID is appended to the date key, so each account keeps its
						// own last-login date.
						preferences.saveSystemProperties("last.login.in.date" + accountId,
								DateUtils.currentDate2StringByDay(), Types.STRING);
					}
				} catch (Exception e) {
					LogUtils.error(e);
				}
			}
		}.start();
	}

	/** 账号信息（用户名、性别、邮箱、电话等） */
	public static Result<Account> getAccount(LoginedUser user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", user.getAccountId());
		try {
			JSONObject json = post(user, "/user/getAccount.htm", params);
			// A null reply means post got an empty response, which is reported as a connection
			// failure. A reply that is not JSON or lacks success, message or account throws and
			// ends in the data-error result.
			if (json == null) {
				return new Result<Account>(false, "连接服务器失败");
			}
			if (!"1".equals(json.getString("success"))) {
				return new Result<Account>(false, json.getString("message"));
			}
			JSONObject object = json.getJSONObject("account");
			Account account = new Account();
			account.setAccountId(user.getAccountId());
			account.setUsername(object.optString("username"));
			account.setRealName(object.optString("realName"));
			// Both realName and name are set from the realName field. optString and optInt return
			// empty strings and 0 for missing fields instead of throwing.
			account.setName(object.optString("realName"));
			account.setEmail(object.optString("email"));
			account.setPhone(object.optString("phone"));
			account.setQq(object.optString("qq"));
			account.setSex(object.optInt("sex"));
			account.setPhotoUrl(object.optString("headIcon"));
			return new Result<Account>(true, null, account);
		} catch (Exception e) {
			LogUtils.error(e);
			return new Result<Account>(false, "服务器返回数据错误");
		}
	}

	/** 提交修改后的性别、邮箱 */
	public static Result<String> updateAccountV3(Account account, LoginedUser user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", user.getAccountId());
		params.put("sex", String.valueOf(account.getSex()));
		// defaultString turns a null email into an empty string. sex is always sent as its decimal
		// text.
		params.put("email", StringUtils.defaultString(account.getEmail()));
		return postForMessage(user, "/user/updateAccountV3.htm", params);
	}

	/** 修改密码；结果的消息总是服务器的提示 */
	public static Result<String> updatePassword(String oldPassword, String newPassword, LoginedUser user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", user.getAccountId());
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		return postForMessage(user, "/user/updatePassword.htm", params);
	}

	public static void updateReadedFlag(String messageId, boolean readed, LoginedUser user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", user.getAccountId());
		params.put("messageId", messageId);
		params.put("readed", String.valueOf(readed));
		// Each of these calls starts a separate thread, so two calls in a row are not ordered
		// against each other. Failures are only logged.
		postInBackground(user, "/message/updateReadedFlag.htm", params);
	}

	public static void removeInboxMsg(String messageId, LoginedUser user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", user.getAccountId());
		params.put("messageId", messageId);
		postInBackground(user, "/message/removeInboxMsg.htm", params);
	}

	public static void removeSentboxMsg(String messageId, LoginedUser user) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", user.getAccountId());
		params.put("messageId", messageId);
		postInBackground(user, "/message/removeSentboxMsg.htm", params);
	}

	/** 按账号编号查询用户（姓名、头像），失败时返回空列表 */
	public static List<EtohUser> queryAccounts(LoginedUser user, String... accountIds) {
		List<EtohUser> users = new ArrayList<EtohUser>();
		// Any failure of the query yields an empty list, which looks the same as a query that
		// found no matches.
		Result<ArrayList<Account>> result = UserInfoHttpsModel.queryAccountsByAccountIds(user, accountIds);
		if (result.isSuccess()) {
			for (Account account : result.getValue()) {
				EtohUser etohUser = new EtohUser();
				etohUser.setAccountId(account.getAccountId());
				etohUser.setUsername(account.getUsername());
				etohUser.setName(account.getName());
				etohUser.setPhone(account.getPhone());
				etohUser.setHeadIconUrl(account.getPhotoUrl());
				users.add(etohUser);
			}
		}
		return users;
	}

	private static Result<String> postForMessage(LoginedUser user, String path, Map<String, String> params) {
		try {
			JSONObject json = post(user, path, params);
			if (json == null) {
				return new Result<String>(false, "连接服务器失败");
			}
			String message = json.getString("message");
			// The server's message is used as both the Result message and its value, whether or
			// not success is "1".
			return new Result<String>("1".equals(json.getString("success")), message, message);
		} catch (Exception e) {
			LogUtils.error(e);
			return new Result<String>(false, "服务器返回数据错误");
		}
	}

	private static void postInBackground(final LoginedUser user, final String path, final Map<String, String> params) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The reply is discarded, and only exceptions are logged.
					post(user, path, params);
				} catch (Exception e) {
					LogUtils.error(e);
				}
			}
		}.start();
	}

	/** @return the reply as JSON, null for an empty reply */
	private static JSONObject post(LoginedUser user, String path, Map<String, String> params) throws Exception {
		String response = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + path, params,
				user.getAccountId());
		// An empty or null response returns null instead of throwing, and callers read that as a
		// connection failure. Any other text must parse as JSON, or JSONException is thrown.
		if (StringUtils.isEmpty(response)) {
			return null;
		}
		LogUtils.debug(response);
		return new JSONObject(response);
	}
}
