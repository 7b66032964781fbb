/*
 * Fetches the sign-in state of each student in one class for one schedule entry, and turns the
 * server's JSON reply into a list of ElecSignState objects. The caller passes a LoginedUser, a
 * class id and a schedule id, in that order. The user supplies the base URL, the account id in the
 * form, and the account id passed with the POST. Failures during the request and parsing come back
 * as a failed Result with a fixed message instead of an exception. Success carries the list, which
 * may be empty.
 */
package net.quatenex.szxy.zjcu.android.asynctask.extend;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.MAbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.extend.ElecSignState;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级点名信息
 * 
 */
public class GetClassSignTask extends MAbstractTask<List<ElecSignState>> {

    public GetClassSignTask(Context context) {
        super(context);
    }

    /**
     * Arguments are positional and cast without checks. A wrong type, or fewer than three items,
     * throws before the try block, so that error is not turned into a failed Result.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Result<List<ElecSignState>> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        String classId = (String) params[1];
        String scheduleId = (String) params[2];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("classId", classId);
        paramsMap.put("scheduleId", scheduleId);
        Result<List<ElecSignState>> result;
        try {
            String json = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getClassSignState.htm",
                    paramsMap, loginedUser.getAccountId());
            // An empty reply counts as a connection failure and is never handed to the JSON
            // parser.
            if (Validators.isEmpty(json)) {
                result = new Result<List<ElecSignState>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString turns a numeric 1 into "1", so both forms count as success. Any
                    // other value, such as "0", gives a failed Result that carries the server's
                    // "message" text.
                    if (!"1".equals(jsonObject.getString("success"))) {
                        result = new Result<List<ElecSignState>>(false,
                                jsonObject.getString("message"));
                    } else {
                        List<ElecSignState> objectList = new ArrayList<ElecSignState>();
                        JSONArray array = jsonObject.getJSONArray("objectList");
                        // getJSONArray throws when "objectList" is missing, so that case ends in
                        // the JSON catch below. An empty array gives an empty list and a
                        // successful Result.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject dataObject = array.getJSONObject(i);
                                ElecSignState signState = new ElecSignState();
                                // Every key is required. A missing field in any single element
                                // throws and discards the whole list, not just that student.
                                signState.setStatus(dataObject.getInt("status"));
                                signState.setHeadIcon(dataObject.getString("headIcon"));
                                signState.setName(dataObject.getString("studentName"));
                                signState.setAccountId(dataObject.getString("accountId"));
                                signState.setClassId(dataObject.getString("classId"));
                                objectList.add(signState);
                            }
                        }
                        result = new Result<List<ElecSignState>>(true, null, objectList);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends here with a fixed bad-data message. The
                    // raw reply was already logged above, which helps trace the cause.
                    LogUtils.error(e);
                    result = new Result<List<ElecSignState>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any other exception from the request or the parsing is logged and reported as a
            // fixed request-failure message.
            LogUtils.error(e);
            result = new Result<List<ElecSignState>>(false, "请求异常");
        }
        return result;
    }
}
