/*
 * Loads the classes linked to the logged-in account and maps each element of the JSON reply to a
 * Clazz built from its id and name. It runs on the library AbstractTask, and the constructor
 * forwards whether failures should be shown to the user. The only argument is the LoginedUser,
 * which supplies the base URL and the account id.
 */
package net.quatenex.szxy.zjcu.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassTask extends AbstractTask<ArrayList<Clazz>> {
    public ClassTask(Context context, boolean alertMessage) {
        super(context, alertMessage);
    }

    /**
     * There is no outer catch in this method. An exception from the HTTP call, or any non-JSON
     * exception, leaves the method instead of becoming a failed Result.
     */
    @Override
    protected Result<ArrayList<Clazz>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        String json = HttpUtils
                .requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                        + "/clazz/getClassteacherClasses.htm", paramsMap,
                        loginedUser.getAccountId());
        // StringUtils.isEmpty treats both null and "" as empty. Either case is reported as a
        // connection failure.
        if (StringUtils.isEmpty(json)) {
            return new Result<ArrayList<Clazz>>(false, "连接服务器失败");
        } else {
            LogUtils.debug(json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only "success" reading as "1" continues. Otherwise the server's message is
                // returned as the failure text.
                if (!"1".equals(jsonObject.getString("success"))) {
                    return new Result<ArrayList<Clazz>>(false,
                            jsonObject.getString("message"));
                } else {
                    ArrayList<Clazz> classList = new ArrayList<Clazz>();
                    JSONArray classArray = jsonObject.getJSONArray("objectList");
                    int len = classArray.length();
                    for (int i = 0; i < len; i++) {
                        // get returns an Object. An element that is not a JSON object throws
                        // ClassCastException, which the JSONException handler below does not
                        // catch.
                        JSONObject cObject = (JSONObject) classArray.get(i);
                        // Both "classId" and "className" must exist in every element. One missing
                        // key drops the entire list.
                        Clazz clazz = new Clazz(cObject.getString("classId"),
                                cObject.getString("className"));
                        classList.add(clazz);
                    }
                    return new Result<ArrayList<Clazz>>(true, null, classList);
                }
            } catch (JSONException e) {
                // Parsing errors are logged and reported with a fixed bad-data message.
                LogUtils.error("", e);
                return new Result<ArrayList<Clazz>>(false, "服务器返回数据错误");
            }
        }
    }
}
