/*
 * Completes a login with a verification code instead of a password and builds the same LoginedUser
 * list as LoginTask. Each user's password is fetched separately through UserHttpModel, and auth is
 * then derived from it. The server-to-device clock gap is cached under "time.difference" as well.
 * Failures give a failed Result with a fixed or server-supplied message.
 */
package net.quatenex.szxy.zjcu.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.UserType;
import net.quatenex.szxy.zjcu.android.model.UserHttpModel;
import net.quatenex.szxy.zjcu.android.pay.util.StringUtil;
import net.quatenex.szxy.zjcu.android.util.CacheUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录验证
 * 
 */
public class LoginVerifyTask extends AbstractTask {

	public LoginVerifyTask(Context context) {
		super(context);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginUser loginUser = (LoginUser) params[0].getObject();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("fromAndroid", "true");
		paramsMap.put("username", loginUser.getUsername());
		// The verification code takes the place of the auth hash used by LoginTask.
		paramsMap.put("verifyCode", loginUser.getVerifyCode());

		String response = HttpUtils.requestURLPost(loginUser.getWebsiteConfig().getEtohUrl() + "/api/loginVerify.htm", paramsMap, null);
		if (StringUtil.isEmpty(response)) {
			return new Result(false, "连接服务器失败");
		}

		try {
			JSONObject jsonObj = new JSONObject(response);
			if ("1".equals(jsonObj.getString("success"))) {
				String sessionId = jsonObj.getString("sessionId");

				List<Object> users = new ArrayList<Object>();
				JSONArray usersJO = jsonObj.getJSONArray("users");
				for (int i = 0; i < usersJO.length(); i++) {
					JSONObject userJO = usersJO.getJSONObject(i);

					LoginedUser lu = new LoginedUser();
					lu.setUserId(getStringObjValue(userJO, "id"));
					// Required per user: a missing or non-integer ownerType fails the whole
					// verification.
					lu.setUserType(UserType.valueOf(Integer.valueOf(userJO.getString("ownerType"))));
					lu.setAccountId(getStringObjValue(userJO, "accountId"));
					lu.setSchoolId(getStringObjValue(userJO, "schoolId"));
					lu.setSchoolSwipeCardMode(userJO.has("schoolSwipeCardMode") ? userJO.getInt("schoolSwipeCardMode") : 0);
					lu.setHeadIcon(getStringObjValue(userJO, "headIcon"));
					lu.setGroupsStr(getStringObjValue(userJO, "groupsStr"));
					// Falls back to a fixed upload-images prefix when the server sends none.
					lu.setFileUrlPrefix(userJO.has("fileUrlPrefix") ? userJO.getString("fileUrlPrefix") : "http://file.xxt.nx.chinamobile.com/etoh/upload_images");
					lu.setAllowReplySms(getBooleanObjValue(userJO, "isAllowReplySms"));
					lu.setSchoolAdmin(getBooleanObjValue(userJO, "isSchoolAdmin"));
					lu.setGradeChargeTeacher(getBooleanObjValue(userJO, "isGradeChargeTeacher"));
					lu.setClassChargeTeacher(getBooleanObjValue(userJO, "isClassChargeTeacher"));
					lu.setCourseChargeTeacher(getBooleanObjValue(userJO, "isCourseChargeTeacher"));
					lu.setNormalTeacher(getBooleanObjValue(userJO, "isNormalTeacher"));
					lu.setAllowSendTeacherSms(getBooleanObjValue(userJO, "isAllowSendTeacherSms"));
					lu.setScore(userJO.has("score") ? userJO.getInt("score") : 0);
					lu.setName(getStringObjValue(userJO, "name"));
					lu.setSchoolName(getStringObjValue(userJO, "schoolName"));
					lu.setPhone(getStringObjValue(userJO, "phone"));
					lu.setAboutNursery(getBooleanObjValue(userJO, "isAboutNursery"));
					// Uses the server's username unless it is missing or empty, in which case the
					// typed username is kept.
					lu.setUsername(StringUtils.defaultIfEmpty(getStringObjValue(userJO, "username"), loginUser.getUsername()));
					lu.setRegionId(loginUser.getWebsiteConfig().getRegionId());
					lu.setWebsiteConfig(loginUser.getWebsiteConfig());
					// Receives the partly built user, so it only sees the fields set above,
					// including accountId and websiteConfig; moving this call earlier would hand
					// it fewer fields.
					lu.setPassword(UserHttpModel.getUserPasswordByAccountId(lu));
					// Unlike LoginTask, smsSign is never read here and stays unset.
					lu.setSessionId(sessionId);
					// Built from the typed username and the fetched password, so auth depends on
					// the lookup just above.
					lu.setAuth(SecurityUtils.encodeByMD5(loginUser.getUsername() + lu.getPassword()));
					users.add(lu);
				}
				// Stores server time minus device time in milliseconds; without the key, the
				// offset comes out near zero.
				long currentServerTime = jsonObj.has("currentServerTime") ? jsonObj.getLong("currentServerTime") : new Date().getTime();
				CacheUtils.setObjectToCache("time.difference", currentServerTime - new Date().getTime());

				// An empty users array still yields success, with an empty list.
				return new Result(true, null, users);
			} else {
				return new Result(false, jsonObj.getString("message"));
			}
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

	/**
	 * Returns "" when the key is absent or reading it throws, so optional string fields never
	 * abort verification.
	 */
	private String getStringObjValue(JSONObject json, String key) {
		String rs = "";
		try {
			rs = json.has(key) ? json.getString(key) : "";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Returns false when the key is absent or unreadable, so optional flags never abort
	 * verification.
	 */
	private boolean getBooleanObjValue(JSONObject json, String key) {
		boolean rs = false;
		try {
			rs = json.has(key) ? json.getBoolean(key) : false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rs;
	}

}
