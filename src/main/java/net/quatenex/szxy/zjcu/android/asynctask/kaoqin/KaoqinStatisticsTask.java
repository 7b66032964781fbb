/*
 * Fetches per-schedule attendance statistics for one class on one date and pairs each returned
 * entry with the caller's Schedule. The class id, schedule list and date come in through the
 * constructor, and the logged-in user arrives as the first doHttpRequest argument. The request
 * posts these as form fields, and the JSON reply becomes one ClassScheduleStatistic per schedule,
 * each holding description/count rows. An empty reply, a success flag other than "1" and malformed
 * JSON each produce a failed Result with a message.
 */
package net.quatenex.szxy.zjcu.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ClassScheduleDetail;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ClassScheduleStatistic;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.Schedule;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤统计
 * 
 */
public class KaoqinStatisticsTask extends AbstractTask<ArrayList<ClassScheduleStatistic>> {

	/**
	 * May be null; at request time null is replaced by an empty string, and that replacement stays
	 * in this field.
	 */
	private String classId;
	/**
	 * Order matters: the i-th objectList entry in the reply is paired with the i-th schedule here,
	 * so this list must follow the server's order and be at least as long as objectList.
	 */
	private ArrayList<Schedule> scheduleList;
	private String dateStr;

	public KaoqinStatisticsTask(Context context, String classId, ArrayList<Schedule> scheduleList, String dateStr, boolean showProgressDialog) {
		super(context, showProgressDialog);
		this.classId = classId;
		this.scheduleList = scheduleList;
		this.dateStr = dateStr;
	}

	@Override
	protected Result<ArrayList<ClassScheduleStatistic>> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		if (classId == null) {
			classId = "";
		}
		// Joins ids with commas and then drops the trailing one, so ids 7, 9 and 12 give "7,9,12";
		// an empty list leaves the builder empty and sends "".
		StringBuilder scheduleIdsStr = new StringBuilder();
		for (Schedule schedule : scheduleList) {
			scheduleIdsStr.append(schedule.getId()).append(",");
		}
		String scheduleIdsStrResult = scheduleIdsStr.length() > 0 ? scheduleIdsStr.deleteCharAt(scheduleIdsStr.length() - 1).toString() : "";
		paramsMap.put("classId", classId);
		paramsMap.put("scheduleIdsStr", scheduleIdsStrResult);
		paramsMap.put("dateStr", dateStr);
		String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/clazz/getClassEveryScheduleStatistics.htm", paramsMap, loginedUser.getAccountId());

		// A null or empty reply counts as a connection failure and is never parsed.
		if (StringUtils.isEmpty(response)) {
			return new Result<ArrayList<ClassScheduleStatistic>>(false, "连接服务器失败");
		}

		LogUtils.debug(response);

		try {
			JSONObject jsonObj = new JSONObject(response);

			// If "success" is missing, getString throws, which reaches the catch block below
			// rather than the else branch.
			if ("1".equals(jsonObj.getString("success"))) {
				ArrayList<ClassScheduleStatistic> result = new ArrayList<ClassScheduleStatistic>();

				JSONArray objectList = jsonObj.getJSONArray("objectList");
				int len = objectList.length();
				for (int i = 0; i < len; i++) {
					ArrayList<ClassScheduleDetail> tempScheduleRecords = new ArrayList<ClassScheduleDetail>();
					JSONArray classScheduleDetailList = objectList.getJSONObject(i).getJSONArray("classScheduleDetailList");
					for (int j = 0; j < classScheduleDetailList.length(); j++) {
						JSONObject obj = classScheduleDetailList.getJSONObject(j);
						tempScheduleRecords.add(new ClassScheduleDetail(obj.getString("description"), obj.getString("count")));
					}
					// Pairs by index with the constructor's schedule list rather than by any id in
					// the reply.
					result.add(new ClassScheduleStatistic(scheduleList.get(i), tempScheduleRecords));
				}

				return new Result<ArrayList<ClassScheduleStatistic>>(true, null, result);
			} else {
				// Passes the server's own message through as the failure text; a missing "message"
				// key also ends in the catch block.
				return new Result<ArrayList<ClassScheduleStatistic>>(false, jsonObj.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<ArrayList<ClassScheduleStatistic>>(false, "服务器返回错误");
		}
	}

}
