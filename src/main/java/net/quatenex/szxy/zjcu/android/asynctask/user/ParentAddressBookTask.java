/*
 * Loads the class address book for a parent. doHttpRequest passes the LoginedUser and the
 * classmate path to the static requestClassUserList. That method posts the accountId, parses the
 * reply into Clazz objects, each holding its EtohUser list, and returns them in a Result.
 * StudentAddressBookTask calls the same static method, so any change to the request or parsing
 * changes both address books. Errors are graded as in the schedule tasks: empty reply, bad JSON,
 * any other exception.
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

/**
 * Loads a parent's address book: the classes of the parent's child, each with its teachers
 * (their subject shown) and its other parents and students.
 */
public class ParentAddressBookTask extends AbstractTask {

	public ParentAddressBookTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		return requestClassUserList((LoginedUser) params[0].getObject(), "/address/getClassmateParentAndTeacher.htm");
	}

	/**
	 * Posts accountId to the path and reads objectClassList[] {classId, className,
	 * objectUserList[] {id, name, phone, ownerType, sex, accountId, headIcon?, subject?}} into a
	 * list of classes.
	 */
	public static Result requestClassUserList(LoginedUser user, String path) {
		// The user is dereferenced outside the try, so a null user throws rather than returning a
		// failed Result.
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("accountId", user.getAccountId());
		try {
			String jsonString = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + path, reqParams, user.getAccountId());
			if (StringUtils.isEmpty(jsonString)) {
				return new Result(false, ErrorConstants.REQUEST_ERROR);
			}
			LogUtils.debug(jsonString);
			try {
				JSONObject jsonRoot = new JSONObject(jsonString);
				if (!Constants.OK.equals(jsonRoot.getString("success"))) {
					return new Result(false, jsonRoot.getString("message"));
				}
				List<Clazz> objectList = new ArrayList<Clazz>();
				JSONArray objectClassList = jsonRoot.getJSONArray("objectClassList");
				for (int i = 0; i < objectClassList.length(); i++) {
					JSONObject jsonObject = objectClassList.getJSONObject(i);
					// Clazz equality uses only classId, so two entries sharing an id count as one
					// class in any set or map built from this list.
					Clazz clazz = new Clazz(jsonObject.getString("classId"), jsonObject.getString("className"));
					JSONArray objectUserList = jsonObject.getJSONArray("objectUserList");
					List<EtohUser> users = new ArrayList<EtohUser>();
					for (int j = 0; j < objectUserList.length(); j++) {
						JSONObject object = objectUserList.getJSONObject(j);
						EtohUser etohUser = new EtohUser();
						// id, name, phone, ownerType, sex and accountId are required; if any user
						// in any class lacks one, the whole reply fails with REQUEST_DATA_ERROR.
						etohUser.setUserId(object.getString("id"));
						etohUser.setName(object.getString("name"));
						etohUser.setPhone(object.getString("phone"));
						etohUser.setOwnerType(object.getInt("ownerType"));
						etohUser.setSex(object.getString("sex"));
						etohUser.setAccountId(object.getString("accountId"));
						// A missing headIcon becomes an empty string, while a missing subject
						// below becomes null, so callers must test the two differently.
						etohUser.setHeadIconUrl(object.has("headIcon") ? object.getString("headIcon") : "");
						// Only teachers carry a subject; the list shows it instead of the phone.
						etohUser.setSubject(object.has("subject") ? object.getString("subject") : null);
						users.add(etohUser);
					}
					clazz.setUserList(users);
					objectList.add(clazz);
				}
				// An empty objectClassList gives success with an empty list; a class with no users
				// gets an empty, non-null user list.
				return new Result(true, null, objectList);
			} catch (JSONException e) {
				LogUtils.error(e);
				return new Result(false, ErrorConstants.REQUEST_DATA_ERROR);
			}
		} catch (Exception e) {
			return new Result(false, ErrorConstants.REQUEST_EXCEPTION);
		}
	}

}
