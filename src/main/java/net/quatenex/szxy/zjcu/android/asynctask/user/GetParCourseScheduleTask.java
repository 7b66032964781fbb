/*
 * Fetches the logged-in parent's or student's course schedule for the current week and turns it
 * into a list of CourseInfo. doHttpRequest takes the LoginedUser from params[0] and posts its
 * accountId to the site's etoh URL plus this path. It returns a Result carrying either the lesson
 * list or an error text. An empty reply, unparsable or incomplete JSON, and any other exception
 * each map to a different ErrorConstants value. A reply whose success flag is not OK passes the
 * server's own message through.
 */
package net.quatenex.szxy.zjcu.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.common.ErrorConstants;
import net.quatenex.szxy.zjcu.android.entity.CourseInfo;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长、学生本周课程表：每节课的科目和任课老师
 */
public class GetParCourseScheduleTask extends AbstractTask {

	public GetParCourseScheduleTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// These lines run before the try, so params[0] must hold a non-null LoginedUser; otherwise
		// the cast or getAccountId throws out of this method instead of becoming a failed Result.
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("accountId", user.getAccountId());
		try {
			String jsonString = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm",
					reqParams, user.getAccountId());
			// A null or empty body is caught here, before parsing, so it is reported as
			// REQUEST_ERROR rather than as a data error.
			if (StringUtils.isEmpty(jsonString)) {
				return new Result(false, ErrorConstants.REQUEST_ERROR);
			}
			LogUtils.debug(jsonString);
			try {
				JSONObject jsonRoot = new JSONObject(jsonString);
				if (!Constants.OK.equals(jsonRoot.getString("success"))) {
					return new Result(false, jsonRoot.getString("message"));
				}
				// objectList[] {dayOfWeek (2 = Monday), section (1-8), subjectName, teacherName}
				ArrayList<CourseInfo> courseList = new ArrayList<CourseInfo>();
				JSONArray objectList = jsonRoot.getJSONArray("objectList");
				// Every field is read with a throwing getter, so one incomplete entry fails the
				// whole schedule; an empty objectList gives success with an empty list.
				for (int i = 0; i < objectList.length(); i++) {
					JSONObject object = objectList.getJSONObject(i);
					CourseInfo courseInfo = new CourseInfo();
					courseInfo.setDayOfWeek(object.getInt("dayOfWeek"));
					courseInfo.setSection(object.getInt("section"));
					courseInfo.setSubjectName(object.getString("subjectName"));
					courseInfo.setTeacherName(object.getString("teacherName"));
					courseList.add(courseInfo);
				}
				return new Result(true, null, courseList);
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result(false, ErrorConstants.REQUEST_DATA_ERROR);
			}
		} catch (Exception e) {
			return new Result(false, ErrorConstants.REQUEST_EXCEPTION);
		}
	}
}
