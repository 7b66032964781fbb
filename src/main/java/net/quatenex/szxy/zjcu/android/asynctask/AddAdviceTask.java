/*
 * Posts feedback text for the logged-in account and reports the server's verdict as a Result. The
 * LoginedUser arrives as params[0] and the text comes from the constructor. The server's message
 * is passed on in both the success and the failure Result, so AbstractTask can toast it.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdviceTask extends AbstractTask {

    private String content;

    public AddAdviceTask(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("accountId", user.getAccountId());
        requestMap.put("content", content);

        String url = user.getWebsiteConfig().getEtohUrl() + "/system/addAdvice.htm";
        try {
            String strResult = HttpUtils.requestURLPost(url, requestMap, user.getAccountId());

            // An empty or null body counts as a connection failure, before any JSON parsing is
            // tried.
            if (Validators.isEmpty(strResult)) {
                return new Result(false, "连接服务器失败");
            }

            LogUtils.debug(strResult);

            try {
                JSONObject object = new JSONObject(strResult);

                // Only the string "1" in success counts as success. A missing success or message
                // key throws JSONException.
                if (!"1".equals(object.getString("success"))) {
                    return new Result(false, object.getString("message"));
                } else {
                    return new Result(true, object.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error(e);
                return new Result(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result(false, "请求异常");
        }
    }
}
