/*
 * Sends a new sign-in status for one student in a class. It returns the three counts the server
 * sends back (normal, leave, absent) as a string map keyed by their JSON names. The logged-in user
 * supplies the base URL and the account id passed with the POST. The student's own account id goes
 * into the form.
 */
package net.quatenex.szxy.zjcu.android.asynctask.extend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.MAbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改单人的点名信息
 * 
 */
public class ModifyClassSignTask extends MAbstractTask<Map<String, String>> {

    public ModifyClassSignTask(Context context) {
        super(context);
    }

    /**
     * Argument order differs from the other tasks: an Integer status, then the LoginedUser, the
     * class id and the student's account id. A null status fails while unboxing, before the try
     * block.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Result<Map<String, String>> onHttpRequest(Object... params) {
        int signState = (Integer) params[0];
        LoginedUser loginedUser = (LoginedUser) params[1];
        String classId = (String) params[2];
        String accountId = (String) params[3];
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The status is sent as its decimal text; for example, 2 becomes "2".
        paramsMap.put("status", signState + "");
        // This is the student's account id from the arguments, not the logged-in user's.
        paramsMap.put("accountId", accountId);
        paramsMap.put("classId", classId);
        Result<Map<String, String>> result;
        try {
            String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/clazz/modifyStatusByAccountId.htm", paramsMap, loginedUser.getAccountId());
            if (Validators.isEmpty(json)) {
                result = new Result<Map<String, String>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Here only an exact "0" marks failure. Any other value, such as "1" or "2",
                    // is treated as success. A missing "success" key throws into the JSON catch.
                    if ("0".equals(jsonObject.getString("success"))) {
                        result = new Result<Map<String, String>>(false,
                                jsonObject.getString("message"));
                    } else {
                        Map<String, String> objectList = new HashMap<String, String>();
                        // The counts are kept as the strings the server sent. A missing "object"
                        // or any missing count throws, so a partial map is never returned.
                        JSONObject jObject = jsonObject.getJSONObject("object");
                        String normalNum = jObject.getString("normalNum");
                        String leaveNum = jObject.getString("leaveNum");
                        String absentNum = jObject.getString("absentNum");
                        objectList.put("normalNum", normalNum);
                        objectList.put("leaveNum", leaveNum);
                        objectList.put("absentNum", absentNum);
                        // The map always holds exactly these three keys on success.
                        result = new Result<Map<String, String>>(true, null, objectList);
                    }
                } catch (JSONException e) {
                    // Unparseable or incomplete JSON ends here with a fixed bad-data message.
                    LogUtils.error(e);
                    result = new Result<Map<String, String>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Exceptions from the HTTP call or elsewhere in the try block are logged and become a
            // generic request-failure Result.
            LogUtils.error(e);
            result = new Result<Map<String, String>>(false, "请求异常");
        }
        return result;
    }
}
