/*
 * Reports a logout to the server by posting the current user's account id and log id, and turns
 * the JSON reply into a Result with no data. Unlike the Params-based tasks, it takes the
 * LoginedUser directly as the first Object argument.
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

public class LogOutUpdateTask extends AbstractTask<Object> {

    public LogOutUpdateTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        // The cast runs before the try, so a missing or non-LoginedUser argument throws rather
        // than returning a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Result<Object> result = null;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("logId", loginedUser.getLogId());

        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/updateLoginLog.htm";
            String response = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getAccountId());

            if (Validators.isEmpty(response)) {
                result = new Result<Object>(false, "连接服务器失败");
            } else {
                LogUtils.debug(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only the string "1" means success; a success Result carries no payload,
                    // while a failure copies the reply's message field.
                    boolean success = "1".equals(object.getString("success"));

                    if (success) {
                        result = new Result<Object>(true, null);
                    } else if (!success) {
                        result = new Result<Object>(false, object.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any other exception from building the URL or sending the request is logged and
            // reported with a fixed message.
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }

        return result;
    }
}
