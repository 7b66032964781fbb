/*
 * Loads the current schedule records for the logged-in account and returns them in a Result as a
 * list of Schedule objects. doHttpRequest posts the account id, treats an empty reply as a
 * connection failure, and reads recordTime and ioType from each objectList entry.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends AbstractTask {

    public ScheduleTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The first Params must wrap a LoginedUser; this line and the request below are outside
        // any try, so only a JSONException is turned into a failed Result here.
        final LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        String url = user.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentSchedule.htm";
        String response = HttpUtils.requestURLPost(url, paramsMap, user.getAccountId());

        if (StringUtils.isEmpty(response)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug(response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the string "1" counts as success; otherwise the reply's message field becomes
            // the failure text.
            boolean success = "1".equals(jsonObject.getString("success"));
            if (success) {
                List<Schedule> scheduleList = new ArrayList<Schedule>();
                jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("objectList");
                // An empty objectList gives a successful Result with an empty list.
                int length = jsonArray.length();
                JSONObject row;
                for (int i = 0; i < length; i++) {
                    row = (JSONObject) jsonArray.get(i);
                    Schedule schedule = new Schedule();
                    schedule.setRecordTime(row.getString("recordTime"));
                    // ioType is read with getInt and stored as the schedule's ioFlag.
                    schedule.setIoFlag(row.getInt("ioType"));
                    scheduleList.add(schedule);
                }
                return new Result(true, null, scheduleList);
            } else {
                return new Result(false, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key, such as message in a failure reply, is logged and
            // reported with a fixed message.
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }

}
