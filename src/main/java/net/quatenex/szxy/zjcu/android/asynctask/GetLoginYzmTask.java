/*
 * Asks the server to send a verification code for a username by posting it to the sendVerifyCode
 * endpoint, whose base URL comes from the logged-in user's website config. The JSON reply becomes
 * a Result. An empty response, a success value other than "1", or unparseable JSON each give a
 * failed Result with a message.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginYzmTask extends AbstractTask {
	private String username;

	@SuppressWarnings("unchecked")
	public GetLoginYzmTask(Context context, String username) {
		super(context);

		this.username = username;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// The caller must pass at least one Params whose object is a LoginedUser.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> postDatas = new HashMap<String, String>();
		postDatas.put("username", username);

		String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/sendVerifyCode.htm", postDatas, "");
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);

			// A missing success or message key makes getString throw JSONException, which the
			// catch turns into a failed Result.
			if (!"1".equals(jsonObject.getString("success"))) {
				return new Result(false, jsonObject.getString("message"));
			}

			return new Result(true, null);
		} catch (JSONException e) {
			Log.e("sxzy", "", e);
			return new Result(false, "服务器返回数据错误");
		}
	}

}
