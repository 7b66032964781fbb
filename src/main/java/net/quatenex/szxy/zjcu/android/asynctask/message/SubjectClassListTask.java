/*
 * Lists the subjects a teacher teaches, each with the classes it is taught in, for choosing where
 * homework goes. doHttpRequest posts the account id, checks the success flag, then walks
 * objectSubjectList and each subject's objectClassList into Subject objects. Failures inside the
 * try come back as an unsuccessful Result with a message.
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
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Subject;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发作业：教师所教的科目及每科的班级
 */
public class SubjectClassListTask extends AbstractTask<List<Subject>> {

	public SubjectClassListTask(Context context, boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result<List<Subject>> doHttpRequest(Object... params) {
		// params[0] must be the LoginedUser; the cast is outside the try, so a wrong argument
		// throws out of the method.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());

		try {
			String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getSubjectClassList2.htm",
					paramMap, loginedUser.getAccountId());

			// StringUtils.isEmpty treats null and "" alike, and both give the connection-failure
			// message.
			if (StringUtils.isEmpty(result)) {
				return new Result<List<Subject>>(false, "连接服务器失败");
			}

			LogUtils.debug(result);
			try {
				JSONObject resultObject = new JSONObject(result);
				// A missing success key throws into the data-error branch; any value other than
				// "1" returns the server's message.
				if ("1".equals(resultObject.getString("success"))) {
					List<Subject> subjects = new ArrayList<Subject>();
					JSONArray subjectArray = resultObject.getJSONArray("objectSubjectList");
					for (int i = 0; i < subjectArray.length(); i++) {
						JSONObject subjectObject = subjectArray.getJSONObject(i);
						Subject subject = new Subject();
						subject.setId(subjectObject.getString("subjectId"));
						subject.setName(subjectObject.getString("subjectName"));
						List<Clazz> clazzes = new ArrayList<Clazz>();
						// Each subject must carry an objectClassList, even an empty one; a missing
						// array, or a missing classId or className, throws and drops the whole
						// result.
						JSONArray classArray = subjectObject.getJSONArray("objectClassList");
						for (int j = 0; j < classArray.length(); j++) {
							JSONObject clazz = classArray.getJSONObject(j);
							clazzes.add(new Clazz(clazz.getString("classId"), clazz.getString("className")));
						}
						subject.setClassList(clazzes);
						subjects.add(subject);
					}
					// An empty objectSubjectList still counts as success and yields an empty list.
					return new Result<List<Subject>>(true, null, subjects);
				} else {
					// getString makes message mandatory on failure; without it the JSONException
					// branch reports a data error.
					return new Result<List<Subject>>(false, resultObject.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<List<Subject>>(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			// Any other exception from the request or parsing becomes the generic request error
			// and is not logged.
			return new Result<List<Subject>>(false, "请求异常");
		}
	}

}
