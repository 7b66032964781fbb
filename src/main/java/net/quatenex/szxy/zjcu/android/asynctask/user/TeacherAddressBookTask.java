/*
 * Fetches a teacher's address book from the server and turns it into class groups of contacts.
 * doHttpRequest takes the LoginedUser from the first Params and posts its account id and four
 * teacher-role flags to an address endpoint under the user's configured base URL. It parses the
 * JSON reply into a list of Clazz objects, each holding its EtohUser contacts. Every handled
 * outcome is returned as a Result: success carries the list, and failure carries a message from
 * ErrorConstants or from the server.
 */
package net.quatenex.szxy.zjcu.android.asynctask.user;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.common.Constants;
import net.quatenex.szxy.zjcu.android.common.ErrorConstants;
import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAddressBookTask extends AbstractTask {
	
	public TeacherAddressBookTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// This runs before the try block, so a missing first Params or an object that is not a
		// LoginedUser throws out of doHttpRequest instead of becoming a failed Result.
		LoginedUser user = (LoginedUser) params[0].getObject();
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("accountId", user.getAccountId());
		// String.valueOf turns each role flag into "true" or "false"; a class charge teacher, for
		// example, sends isClassChargeTeacherStr=true.
		reqParams.put("isGradeChargeTeacherStr", String.valueOf(user.isGradeChargeTeacher()));
		reqParams.put("isClassChargeTeacherStr", String.valueOf(user.isClassChargeTeacher()));
		reqParams.put("isCourseChargeTeacherStr", String.valueOf(user.isCourseChargeTeacher()));
		reqParams.put("isNormalTeacherStr", String.valueOf(user.isNormalTeacher()));
		try {
			String url = user.getWebsiteConfig().getEtohUrl() + "/address/getAllParentAndColleague2.htm";
			String jsonString = HttpUtils.requestURLPost(url, reqParams, user.getAccountId());
			// StringUtils.isEmpty covers both null and "", so an absent body and an empty body
			// both give REQUEST_ERROR.
			if (StringUtils.isEmpty(jsonString)) {
				return new Result(false, ErrorConstants.REQUEST_ERROR);
			} else {
				LogUtils.debug(jsonString);
				try {
					JSONObject jsonRoot = new JSONObject(jsonString);
					// The success field is read as a string and must equal Constants.OK ("1"); any
					// other value takes the server-message branch.
					if (Constants.OK.equals(jsonRoot.getString("success"))) {
						List<Clazz> objectList = new ArrayList<Clazz>();
						JSONArray objectClassList = jsonRoot.getJSONArray("objectClassList");
						for (int i = 0; i < objectClassList.length(); i++) {
							JSONObject jsonObject = objectClassList.getJSONObject(i);
							Clazz clazz = new Clazz();
							// Every getString or getInt here throws JSONException when its key is
							// missing, so one incomplete class or user discards the whole list and
							// yields REQUEST_DATA_ERROR.
							clazz.setId(jsonObject.getString("classId"));
							clazz.setName(jsonObject.getString("className"));
							JSONArray objectUserList = jsonObject.getJSONArray("objectUserList");
							List<EtohUser> users = new ArrayList<EtohUser>();
							for (int j = 0; j < objectUserList.length(); j++) {
								JSONObject object = objectUserList.getJSONObject(j);
								EtohUser etohUser = new EtohUser();
								etohUser.setUserId(object.getString("id"));
								etohUser.setName(object.getString("name"));
								etohUser.setPhone(object.getString("phone"));
								etohUser.setOwnerType(object.getInt("ownerType"));
								etohUser.setSex(object.getString("sex"));
								etohUser.setAccountId(object.getString("accountId"));
								// headIcon is the only optional field and defaults to "". A reply
								// with two classes, the first holding three users, gives two Clazz
								// entries, the first with three EtohUser objects.
								etohUser.setHeadIconUrl(object.has("headIcon") ? object.getString("headIcon") : "");
								users.add(etohUser);
							}
							clazz.setUserList(users);
							objectList.add(clazz);
						}
						return new Result(true, null, objectList);
					} else {
						// The message key is also required; without it getString throws and the
						// result becomes REQUEST_DATA_ERROR.
						return new Result(false, jsonRoot.getString("message"));
					}
				} catch (JSONException e) {
					LogUtils.error(e);
					return new Result(false, ErrorConstants.REQUEST_DATA_ERROR);
				}
			}
		} catch (Exception e) {
			// Any other exception, such as a network failure or a null website config, ends up
			// here and is not logged, unlike the JSON case above.
			return new Result(false, ErrorConstants.REQUEST_EXCEPTION);
		}
	}
	

}
