/*
 * Fetches time records grouped by day within a begin and end time. It builds a two-level
 * structure: a list of DayScheduleRecord, each holding ScheduleRecordDetail entries that carry
 * only a record-time string. The time range is not passed as an argument; it is read from two
 * extension fields on the LoginedUser. The caller must fill those fields before running the task.
 * Logging goes straight to the platform Log under a fixed tag rather than through LogUtils.
 */
package net.quatenex.szxy.zjcu.android.asynctask.kaoqin;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点名历史记录
 * 
 */
public class GetStudentScheduleByDateTask extends MAbstractTask0 {
    public GetStudentScheduleByDateTask(Context context, boolean showMsgOnError) {
        super(context, showMsgOnError);
    }

    /**
     * Only params[0] is read, and it must wrap a LoginedUser.
     */
    @Override
    protected Result onHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The range comes from getExt1 and getExt2 as stored strings, which are sent without
        // parsing. Both fields must already hold the begin and end values the server expects.
        paramsMap.put("beginTime", loginedUser.getExt1());
        paramsMap.put("endTime", loginedUser.getExt2());
        String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/schedule/getStudentScheduleByDate.htm",
                paramsMap, loginedUser.getAccountId());
        // An empty or null reply is treated as a connection failure.
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Any "success" value other than "1" returns the server's message as the failure
                // text.
                if (!"1".equals(jsonObject.getString("success"))) {
                    return new Result(false, jsonObject.getString("message"));
                } else {
                    ArrayList<DayScheduleRecord> dayScheduleRecordList = new ArrayList<DayScheduleRecord>();
                    DayScheduleRecord dayScheduleRecord;
                    ArrayList<ScheduleRecordDetail> scheduleRecordDetailList;
                    ScheduleRecordDetail scheduleRecordDetail;
                    // The outer array sits under "result". Each element needs a "day" string and
                    // an "objectList" array, or parsing throws.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dayScheduleRecord = new DayScheduleRecord();
                        // A new detail list is made for each day. Reusing one list would make
                        // every day hold the records of all days.
                        scheduleRecordDetailList = new ArrayList<ScheduleRecordDetail>();
                        JSONObject tmpObject = jsonArray.getJSONObject(i);
                        dayScheduleRecord.setRecordDateStr(tmpObject.getString("day"));
                        JSONArray objectsJsonArray = tmpObject.getJSONArray("objectList");
                        // Inner elements need only "recordTime"; any other keys are ignored.
                        for (int j = 0; j < objectsJsonArray.length(); j++) {
                            JSONObject tmpObject1 = objectsJsonArray.getJSONObject(j);
                            scheduleRecordDetail = new ScheduleRecordDetail();
                            scheduleRecordDetail.setRecordTimeStr(tmpObject1.getString("recordTime"));
                            scheduleRecordDetailList.add(scheduleRecordDetail);
                        }
                        dayScheduleRecord.setScheduleRecordDetailList(scheduleRecordDetailList);
                        dayScheduleRecordList.add(dayScheduleRecord);
                    }
                    // The data is an ArrayList of DayScheduleRecord. An empty "result" array gives
                    // an empty list with success.
                    return new Result(true, null, dayScheduleRecordList);
                }
            } catch (JSONException e) {
                // A missing key at either level discards everything and returns a fixed bad-data
                // message.
                Log.e("sxzy", "", e);
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

}
