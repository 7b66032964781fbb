/*
 * Loads the current month's attendance records for a parent's account and groups them by day. Only
 * the account id from the LoginedUser in params[0] is sent. Each objectList entry becomes a
 * DayScheduleRecord holding the student name, the date string and detail rows. How the rows are
 * labelled depends on that day's schoolSwipeCardType, and failures are reported the same way as in
 * the other tasks.
 */
package net.quatenex.szxy.zjcu.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.DayScheduleRecord;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.IoTypeEnum;
import net.quatenex.szxy.zjcu.android.entity.kaoqin.ScheduleRecordDetail;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长端查询考勤记录
 * 
 */
public class ParStudentMonthRecordTask extends AbstractTask<ArrayList<DayScheduleRecord>> {
	/**
	 * Holds no query state; everything the request needs comes from the LoginedUser passed to
	 * doHttpRequest.
	 */
	public ParStudentMonthRecordTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result<ArrayList<DayScheduleRecord>> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		String response = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/schedule/getParStuCurrentMonthSchedule.htm", paramsMap, loginedUser.getAccountId());

		if (StringUtils.isEmpty(response)) {
			return new Result<ArrayList<DayScheduleRecord>>(false, "连接服务器失败");
		}

		LogUtils.debug(response);

		try {
			JSONObject jsonObj = new JSONObject(response);

			if ("1".equals(jsonObj.getString("success"))) {
				ArrayList<DayScheduleRecord> result = new ArrayList<DayScheduleRecord>();

				JSONArray objectList = jsonObj.getJSONArray("objectList");
				int len = objectList.length();
				for (int i = 0; i < len; i++) {
					ArrayList<ScheduleRecordDetail> tempScheduleRecords = new ArrayList<ScheduleRecordDetail>();

					JSONObject object = objectList.getJSONObject(i);
					// Compared as text below: "1" and "0" pick a labelling scheme, and any other
					// value leaves the day's detail list empty while the day is still added.
					String schoolSwipeCardType = object.getString("schoolSwipeCardType");
					String recordDateStr = object.getString("recordDateStr");
					String stuName = object.getString("stuName");
					JSONArray recordList = object.getJSONArray("recordList");
					// Mode "1": each record's scheduleType string becomes its label unchanged.
					if ("1".equals(schoolSwipeCardType)) {

						for (int j = 0; j < recordList.length(); j++) {
							JSONObject obj = recordList.getJSONObject(j);
							tempScheduleRecords.add(new ScheduleRecordDetail(obj.getString("recordTimeStr"), obj.getString("scheduleType")));
						}
					} else if ("0".equals(schoolSwipeCardType)) {

						for (int j = 0; j < recordList.length(); j++) {
							JSONObject obj = recordList.getJSONObject(j);
							// The integer ioType is matched against IoTypeEnum values to give the
							// leave, enter or either label, and an unmatched value gives an empty
							// label. A missing or non-numeric ioType throws and fails the whole
							// request.
							int ioType = obj.getInt("ioType");
							String description = ioType == IoTypeEnum.OUT.getValue() ? "离校" : ioType == IoTypeEnum.IN.getValue() ? "进校" : ioType == IoTypeEnum.ADAPT
									.getValue() ? "均可" : "";
							tempScheduleRecords.add(new ScheduleRecordDetail(obj.getString("recordTimeStr"), description));
						}
					}
					// Added even when recordList is empty or the card type is unrecognised, so
					// every returned day appears in the result.
					result.add(new DayScheduleRecord(stuName, recordDateStr, tempScheduleRecords));
				}

				return new Result<ArrayList<DayScheduleRecord>>(true, null, result);
			} else {
				return new Result<ArrayList<DayScheduleRecord>>(false, jsonObj.getString("message"));
			}
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result<ArrayList<DayScheduleRecord>>(false, "服务器返回错误");
		}
	}

}
