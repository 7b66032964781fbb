/*
 * Requests the recipe entries for a given date string and the user's school, and converts the JSON
 * reply into WeekRecipe objects. Each object holds a date, a weekday number and four meal texts.
 * Arguments are a LoginedUser followed by the date string. The user provides the base URL, the
 * account id and the school id sent in the form. Failures during the request and parsing are
 * returned as a failed Result with a message, and success carries a list that may be empty.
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
import net.quatenex.szxy.zjcu.android.entity.extend.WeekRecipe;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取每日食谱
 * 
 */
public class GetWeekRecipeTask extends MAbstractTask<List<WeekRecipe>> {

    public GetWeekRecipeTask(Context context) {
        super(context);
    }

    /**
     * Casts are unchecked. The first argument must be a LoginedUser and the second a String, or
     * the cast throws outside the try block.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Result<List<WeekRecipe>> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        String dateStr = (String) params[1];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("schoolId", loginedUser.getSchoolId());
        // The date string is forwarded exactly as the caller gave it. This method never parses or
        // validates it.
        paramsMap.put("dateStr", dateStr);
        Result<List<WeekRecipe>> result;
        try {
            String json = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/getWeekRecipeByDay.htm",
                    paramsMap, loginedUser.getAccountId());
            // An empty reply is reported as a connection failure before any parsing is attempted.
            if (Validators.isEmpty(json)) {
                result = new Result<List<WeekRecipe>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Success requires "success" to read as "1", which also covers a numeric 1.
                    // Otherwise the server's "message" becomes the failure text.
                    if (!"1".equals(jsonObject.getString("success"))) {
                        result = new Result<List<WeekRecipe>>(false,
                                jsonObject.getString("message"));
                    } else {
                        List<WeekRecipe> objectList = new ArrayList<WeekRecipe>();
                        // The server's array key here is "weekRecipeArray", not "objectList". If
                        // it is absent, getJSONArray throws into the JSON catch.
                        JSONArray array = jsonObject.getJSONArray("weekRecipeArray");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject dataObject = array.getJSONObject(i);
                                WeekRecipe weekRecipe = new WeekRecipe();
                                // Each element's "date" string is converted by
                                // DateUtils.string2Date. If that call throws anything other than
                                // JSONException, the outer catch reports it as a request failure.
                                weekRecipe.setDate(DateUtils.string2Date(dataObject
                                        .getString("date")));
                                // All five remaining keys must be present in every element. One
                                // missing key discards the whole list.
                                weekRecipe.setWeekDay(dataObject.getInt("weekDay"));
                                weekRecipe.setBreakFast(dataObject.getString("breakFast"));
                                weekRecipe.setLunch(dataObject.getString("lunch"));
                                weekRecipe.setSnack(dataObject.getString("snack"));
                                weekRecipe.setDinner(dataObject.getString("dinner"));
                                objectList.add(weekRecipe);
                            }
                        }
                        result = new Result<List<WeekRecipe>>(true, null, objectList);
                    }
                } catch (JSONException e) {
                    // Bad JSON or a missing key ends here with a fixed bad-data message. The raw
                    // reply was already logged.
                    LogUtils.error(e);
                    result = new Result<List<WeekRecipe>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Any remaining exception, including a failure from the HTTP call itself, becomes a
            // generic request-failure Result.
            LogUtils.error(e);
            result = new Result<List<WeekRecipe>>(false, "请求异常");
        }
        return result;
    }
}
