/*
 * Deletes one share with a POST carrying the share id, the share-type value given at construction
 * and the account id. The Result's success flag mirrors whether the server's "success" field is
 * "1".
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除班圈
 * 
 */
public class DeletePersonalShareTask extends AbstractTask {
	/**
	 * Its value is sent as the shareType parameter, so it must be non-null by the time the task
	 * runs.
	 */
	ShareTypeEnum shareType;
	public DeletePersonalShareTask(Context context, boolean showProgress, ShareTypeEnum shareType) {
		super(context, showProgress);
		this.shareType = shareType;
	}

	@SuppressWarnings("null")
	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		// A single Params carries both the user object and, in its message, the id of the share to
		// delete.
		String shareId = params[0].getMessage();
		Result result = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("shareId", shareId);
		param.put("shareType", "" + shareType.getValue());
		param.put("accountId", loginedUser.getAccountId());
		String responseStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
				.getEtohUrl() + "/classCircle/deletePersonalClassShare.htm", param, loginedUser.getAccountId());
		if (StringUtils.isEmpty(responseStr)) {
			result = new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug(responseStr);
			try {
				JSONObject jsonObject = new JSONObject(responseStr);
				String success = jsonObject.getString("success");
				// No message is set in either case, so the caller learns only the success flag.
				result = new Result("1".equals(success), null);
			} catch (JSONException e) {
				LogUtils.error(e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		return result;
	}
}
