/*
 * Asks the server for the other accounts linked to the logged-in account and returns them as a
 * List<LoginUser> in the Result. Each entry copies the current user's website config rather than
 * reading one from the response. Its password is stored after SecurityUtils.decodeBySelf.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择其它账号
 */
public class ChoiceOtherAccountTask extends AbstractTask {

    public ChoiceOtherAccountTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("accountId", loginedUser.getAccountId());

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/querySameAccountsByAccountId.htm";

        // HTTP exceptions are not caught in this method. They reach AbstractTask, which reports a
        // null result.
        String strResult = HttpUtils.requestURLPost(url, requestMap, loginedUser.getAccountId());

        if (StringUtils.isEmpty(strResult)) {
            return new Result(false, "连接服务器失败");
        }

        try {
            JSONObject node = new JSONObject(strResult);

            // Only the string "1" in success counts as success. Otherwise the server's message
            // becomes the failure text, and a missing message key lands in the catch.
            if ("1".equals(node.getString("success"))) {
                List<LoginUser> users = new ArrayList<LoginUser>();

                JSONArray nodeList = node.getJSONArray("users");
                int len = nodeList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = nodeList.getJSONObject(i);
                    LoginUser user = new LoginUser();
                    user.setName(item.getString("name"));
                    user.setUsername(item.getString("username"));
                    // The password is stored only after decodeBySelf. Any non-JSON exception from
                    // it would go to AbstractTask's catch, not this one.
                    user.setPassword(SecurityUtils.decodeBySelf(item.getString("password")));
                    // headIcon is optional and defaults to an empty string. name, username and
                    // password are required, and one missing key fails the whole list.
                    user.setHeadIcon(item.has("headIcon") ? item.getString("headIcon") : "");
                    user.setWebsiteConfig(loginedUser.getWebsiteConfig());
                    users.add(user);
                }

                return new Result(true, null, users);
            } else {
                return new Result(false, node.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }

}
