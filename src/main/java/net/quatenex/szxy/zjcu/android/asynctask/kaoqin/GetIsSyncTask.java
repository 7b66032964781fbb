/*
 * Asks the server for a single integer flag tied to the account and returns it inside the
 * project's own non-generic Result. Arguments arrive as Params wrappers, and the first one must
 * wrap the LoginedUser. An empty reply, a server-side failure, or unreadable JSON each give a
 * failed Result with a message.
 */
package net.quatenex.szxy.zjcu.android.asynctask.kaoqin;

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

public class GetIsSyncTask extends AbstractTask {
    public GetIsSyncTask(Context context, boolean alertMessage) {
        super(context, alertMessage);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The LoginedUser is unwrapped from the first Params through getObject. Any other wrapped
        // type throws ClassCastException.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/schedule/getIsSyncById.htm",
                paramsMap, loginedUser.getAccountId());
        // StringUtils.isEmpty covers both null and an empty string.
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (!"1".equals(jsonObject.getString("success"))) {
                    return new Result(false, jsonObject.getString("message"));
                } else {
                    // getInt accepts either a JSON number or a numeric string. A missing or
                    // non-numeric "isSync" throws into the catch below.
                    int isSync = jsonObject.getInt("isSync");

                    // The flag is autoboxed to Integer and stored as the Result's data. Callers
                    // must cast it back.
                    return new Result(true, null, isSync);
                }
            } catch (JSONException e) {
                // Parse errors are logged and reported with a fixed message.
                LogUtils.error("", e);
                return new Result(false, "服务器返回错误");
            }
        }
    }

}
