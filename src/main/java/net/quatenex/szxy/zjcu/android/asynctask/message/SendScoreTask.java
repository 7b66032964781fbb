/*
 * Sends scores for one exam or quiz to one class. Eight arguments after the user, including three
 * Boolean switches, are posted with the account id. The JSON reply becomes a Result whose message
 * and data are the server's text.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送成绩（1 考试，2 测验）
 */
public class SendScoreTask extends AbstractTask<String> {

	public SendScoreTask(Context context, boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result<String> doHttpRequest(Object... params) {
		// (LoginedUser, Integer sendTypeNo, examId, classId, subjectIds joined "id;", sign, Boolean sendZeroScore, Boolean sendAverageScore, Boolean sendRemark)
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("accountId", loginedUser.getAccountId());
		// sendTypeNo is an Integer posted as its decimal string, so 1 goes out as "1" and 2 as
		// "2".
		paramMap.put("sendTypeNo", ObjectUtils.toString(params[1]));
		paramMap.put("examId", ObjectUtils.toString(params[2]));
		paramMap.put("classId", ObjectUtils.toString(params[3]));
		// subjectIds is joined by the caller, for example "s1;s2;", and posted as is.
		paramMap.put("subjectIds", ObjectUtils.toString(params[4]));
		paramMap.put("smsSign", ObjectUtils.toString(params[5]));
		// The three Boolean switches each go out as "true" or "false", and a null becomes "". All
		// nine indices, 0 through 8, are read before the try, so a shorter argument list throws.
		paramMap.put("sendZeroScore", ObjectUtils.toString(params[6]));
		paramMap.put("sendAverageScore", ObjectUtils.toString(params[7]));
		paramMap.put("sendRemark", ObjectUtils.toString(params[8]));
		try {
			String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendScore.htm",
					paramMap, loginedUser.getAccountId());

			if (StringUtils.isEmpty(result)) {
				return new Result<String>(false, "连接服务器失败");
			}

			LogUtils.debug(result);
			try {
				JSONObject resultObject = new JSONObject(result);
				if ("1".equals(resultObject.getString("success"))) {
					// Falls back to "发送成功" when message is absent, and uses that text for both
					// message and data.
					String message = resultObject.optString("message", "发送成功");
					return new Result<String>(true, message, message);
				} else {
					// A failure reply without message throws JSONException and is reported as a
					// data error.
					return new Result<String>(false, resultObject.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result<String>(false, "服务器返回数据错误");
			}
		} catch (Exception e) {
			return new Result<String>(false, "请求异常");
		}
	}

}
