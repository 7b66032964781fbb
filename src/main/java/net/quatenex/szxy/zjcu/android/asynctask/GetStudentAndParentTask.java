/*
 * Loads the students of a class, each with head icon, name and account id, as StudentAndParent
 * objects. The class id from params[0] is posted to the server and the reply's objectList is
 * mapped entry by entry. The LoginedUser supplies only the server base URL.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.StudentAndParent;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStudentAndParentTask extends AbstractTask {

	/**
	 * Set once in the constructor; only its website config is read.
	 */
	private LoginedUser loginedUser;

	public GetStudentAndParentTask(Context context, LoginedUser loginedUser, boolean showProgress) {
		super(context, showProgress);
		this.loginedUser = loginedUser;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must wrap the class id String.
		String classId = (String) params[0].getObject();
		Map<String, String> postDatas = new HashMap<String, String>();
		// The form key is spelled with three s's, so the request must keep that spelling.
		postDatas.put("classsId", classId);
		// The class id, not an account id, is passed as the last argument of the post.
		String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getParentAndStudentByClassId.htm", postDatas, classId);
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "返回信息错误");
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			List<StudentAndParent> studentAndParent = new ArrayList<StudentAndParent>();

			// Only "0" counts as failure and carries the server message; any other value proceeds
			// to parsing.
			if ("0".equals(jsonObject.getString("success"))) {
				return new Result(false, jsonObject.getString("message"));
			}

			// A reply without objectList is a success with an empty list.
			if (!jsonObject.has("objectList")) {
				return new Result(true, null, studentAndParent);
			}

			JSONArray studentArray = jsonObject.getJSONArray("objectList");
			for (int i = 0; i < studentArray.length(); i++) {
				JSONObject studentObject = studentArray.getJSONObject(i);
				StudentAndParent studentAndParents = new StudentAndParent();
				// Each of these getString calls throws if its key is missing, failing the whole
				// list, not just that entry.
				studentAndParents.setHeadIcon(studentObject.getString("headIcon"));
				studentAndParents.setName(studentObject.getString("studentName"));
				studentAndParents.setAccountId(studentObject.getString("accountId"));
				studentAndParent.add(studentAndParents);
			}

			return new Result(true, null, studentAndParent);
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result(false, "服务器返回错误");
		}
	}

}
