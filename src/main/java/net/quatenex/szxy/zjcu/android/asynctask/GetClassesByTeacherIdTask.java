/*
 * Loads the classes linked to the logged-in account and maps each JSON entry to a Clazz. The
 * account id is posted to the server, the success flag is checked, and objectList is read into a
 * list. An absent list yields success with no classes. JSON errors yield a failed Result.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassesByTeacherIdTask extends AbstractTask{
	public GetClassesByTeacherIdTask(Context context,boolean showProgress){
		super(context,showProgress);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must wrap the LoginedUser; its account id is both the form field and the last
		// argument of the post.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> postDatas = new HashMap<String, String>();
		postDatas.put("accountId", loginedUser.getAccountId());
		String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getClassesByTeacherID.htm", postDatas, loginedUser.getAccountId());
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "返回信息错误");
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			List<Clazz> classList = new ArrayList<Clazz>();
			
			// Only "0" counts as failure and passes the server message on; any other success value
			// proceeds to parsing.
			if ("0".equals(jsonObject.getString("success"))) {
				return new Result(false, jsonObject.getString("message"));
			}
			
			// A reply without objectList is a success with an empty list, so callers show no
			// classes rather than an error.
			if(!jsonObject.has("objectList")){
				return new Result(true,null,classList);
			}
			
			JSONArray classesArray = jsonObject.getJSONArray("objectList");
			int classLength = classesArray.length();
			for(int i =0; i<classLength;i++){
				Clazz clazz = new Clazz();
				JSONObject clazzObject = classesArray.getJSONObject(i);
				clazz.setId(clazzObject.getString("classId"));
				clazz.setName(clazzObject.getString("className"));
				// Only the exact string "1" marks the account as charge teacher of that class; any
				// other value gives false.
				clazz.setChargeTeacher("1".equals(clazzObject.getString("isChargeTeacher"))?true:false);
				classList.add(clazz);
			}

			return new Result(true, null,classList);
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result(false, "服务器返回错误");
		}
	}

}
