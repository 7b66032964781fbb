/*
 * Sends the logged-in user's account id, user id and IMEI to the server. This task extends the
 * imported library AbstractTask, which passes raw Objects rather than Params wrappers. The Result
 * holds no data, only success or a failure message.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImeiTask extends AbstractTask<Object> {
	public ImeiTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	@Override
	protected Result<Object> doHttpRequest(Object... params) {
		// params[0] must be the LoginedUser itself, not wrapped.
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> postDatas = new HashMap<String, String>();
		postDatas.put("accountId", loginedUser.getAccountId());
		postDatas.put("userId", loginedUser.getUserId());
		postDatas.put("imei", loginedUser.getImei());
		
		// The outer catch turns any exception from building or sending the request into a failed
		// Result.
		try {
			String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/imei/saveImeiExtract.htm", postDatas, loginedUser.getAccountId());
			if (Validators.isEmpty(json)) {
				return new Result<Object>(false, "连接服务器失败");
			}
			LogUtils.debug(json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Success means only that the reply's success field is exactly "1"; a reply
				// without that field fails through the JSONException catch.
				return new Result<Object>("1".equals(jsonObject.getString("success")), null);
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<Object>(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			LogUtils.error(e);
			return new Result<Object>(false, "请求异常");
		}
	}
}
