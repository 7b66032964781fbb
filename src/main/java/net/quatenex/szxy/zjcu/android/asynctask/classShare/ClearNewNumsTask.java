/*
 * Asks the server to clear the user's new-item counts for the class circle with one POST carrying
 * the account id. It reports success when the JSON "success" field is "1".
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清除数量
 * 
 */
public class ClearNewNumsTask extends AbstractTask {

	public ClearNewNumsTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	@SuppressWarnings("null")
	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must wrap a LoginedUser that supplies the account id and the base URL.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Result result = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("accountId", loginedUser.getAccountId());
		String responseStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
				.getEtohUrl() + "/classCircle/clearAllNewNums.htm", param, loginedUser.getAccountId());
		if (StringUtils.isEmpty(responseStr)) {
			result = new Result(false, "返回信息错误");
		} else {
			LogUtils.debug(responseStr);
			try {
				JSONObject jsonObject = new JSONObject(responseStr);
				String success = jsonObject.getString("success");
				if ("1".equals(success)) {
					result = new Result(true, "清除成功");
				} else {
					// Any value other than "1" returns at once with a fixed message; the server's
					// own text is not used.
					return new Result(false, "清除失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
