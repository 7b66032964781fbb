/*
 * Loads grades with their classes so classes can be chosen for a notice. doHttpRequest only
 * supplies its path to the static requestGradeList. GradeListTask2 calls the same helper with
 * another path, so both tasks share the request, the JSON shape and the failure messages.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.Grade;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 年级班级列表（学校管理员发班级通知时选年级、班级）
 */
public class GradeListTask extends AbstractTask<List<Grade>> {

	public GradeListTask(Context context, boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result<List<Grade>> doHttpRequest(Object... params) {
		// Expects the LoginedUser as the first argument; any further arguments are ignored.
		LoginedUser loginedUser = (LoginedUser) params[0];
		return requestGradeList(loginedUser, "/message/getGradeClassList.htm");
	}

	/** Also used by {@link GradeListTask2}: objectGradeList[] {gradeId, gradeName, objectClassList[] {classId, className}} */
	static Result<List<Grade>> requestGradeList(LoginedUser loginedUser, String path) {
		// The account id is sent both as a form field and as the third argument to requestURLPost.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());

		try {
			String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + path,
					paramMap, loginedUser.getAccountId());

			if (StringUtils.isEmpty(result)) {
				return new Result<List<Grade>>(false, "连接服务器失败");
			}

			LogUtils.debug(result);
			try {
				JSONObject resultObject = new JSONObject(result);
				// Only a success value of "1" builds the list. Any other value returns the
				// server's message, and a missing message key throws into the data-error branch.
				if ("1".equals(resultObject.getString("success"))) {
					List<Grade> grades = new ArrayList<Grade>();
					JSONArray gradeArray = resultObject.getJSONArray("objectGradeList");
					for (int i = 0; i < gradeArray.length(); i++) {
						JSONObject gradeObject = gradeArray.getJSONObject(i);
						Grade grade = new Grade();
						// Only gradeName is copied onto the Grade, while each class keeps both
						// classId and className.
						grade.setName(gradeObject.getString("gradeName"));
						List<Clazz> clazzes = new ArrayList<Clazz>();
						JSONArray classArray = gradeObject.getJSONArray("objectClassList");
						for (int j = 0; j < classArray.length(); j++) {
							JSONObject clazz = classArray.getJSONObject(j);
							clazzes.add(new Clazz(clazz.getString("classId"), clazz.getString("className")));
						}
						grade.setClassList(clazzes);
						grades.add(grade);
					}
					// An empty objectGradeList still counts as success and yields an empty list.
					return new Result<List<Grade>>(true, null, grades);
				} else {
					return new Result<List<Grade>>(false, resultObject.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<List<Grade>>(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			// Any exception other than JSONException, from the request or from parsing, is
			// reported as a generic request error.
			return new Result<List<Grade>>(false, "请求异常");
		}
	}

}
