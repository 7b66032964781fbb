/*
 * Loads the schedule entries for one day and returns them as Schedule objects built from an id and
 * a name. The day is fixed when the task is constructed, and only the LoginedUser is passed at run
 * time. It uses the library AbstractTask with its single-argument constructor.
 */
package net.quatenex.szxy.zjcu.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaoqinScheduleTask extends AbstractTask<ArrayList<Schedule>> {
    /**
     * The date string is held on the instance, so each task object is tied to one day. To query
     * another date, construct a new task.
     */
    private String dateStr;

    public KaoqinScheduleTask(Context context, String dateStr) {
        super(context);
        this.dateStr = dateStr;
    }

    @Override
    protected Result<ArrayList<Schedule>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The stored string is forwarded unchanged. It is never parsed here.
        paramsMap.put("dateStr", this.dateStr);
        String json = HttpUtils
                .requestURLPost(
                        loginedUser.getWebsiteConfig().getEtohUrl()
                                + "/clazz/getAppointDayScheduleRecord.htm",
                        paramsMap, loginedUser.getAccountId());
        // A null or empty reply is reported as a connection failure.
        if (StringUtils.isEmpty(json)) {
            return new Result<ArrayList<Schedule>>(false, "连接服务器失败");
        } else {
            LogUtils.debug(json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only "success" reading as "1" continues to parsing.
                if (!"1".equals(jsonObject.getString("success"))) {
                    return new Result<ArrayList<Schedule>>(false,
                            jsonObject.getString("message"));
                } else {
                    ArrayList<Schedule> classList = new ArrayList<Schedule>();
                    JSONArray classArray = jsonObject.getJSONArray("objectList");
                    int len = classArray.length();
                    for (int i = 0; i < len; i++) {
                        // An element that is not a JSON object throws ClassCastException, which
                        // the JSON catch does not handle.
                        JSONObject cObject = (JSONObject) classArray.get(i);
                        // Each element must carry both "scheduleId" and "scheduleName". A missing
                        // key fails the whole request.
                        Schedule clazz = new Schedule(
                                cObject.getString("scheduleId"),
                                cObject.getString("scheduleName"));
                        classList.add(clazz);
                    }
                    return new Result<ArrayList<Schedule>>(true, null, classList);
                }
            } catch (JSONException e) {
                LogUtils.error("", e);
                // JSON errors are logged and turned into a failed Result with a fixed message.
                return new Result<ArrayList<Schedule>>(false, "服务器返回错误");
            }
        }
    }

}
