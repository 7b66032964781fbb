/*
 * Re-checks a stored logged-in user against the server and refreshes the locally saved profile.
 * doHttpRequest takes the LoginedUser from the first parameter and hashes its phone, or its
 * username, together with its password. It posts that value with the account id, then parses the
 * JSON reply. If the success flag is "1" and the password is unchanged, it copies each returned
 * profile field onto the same LoginedUser and saves it through ApplicationConfigHelper. Every
 * other outcome returns a Result carrying a message and saves nothing.
 */
package net.quatenex.szxy.zjcu.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.UserType;
import net.quatenex.szxy.zjcu.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUserInfoTask extends AbstractTask{

	public ValidateUserInfoTask(Context context, boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// Only params[0] is read, and it must hold a LoginedUser, or the cast fails.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("accountId", loginedUser.getAccountId());
		
		// Phone wins over username: with phone "" and username "abc", auth is the MD5 of "abc"
		// followed by the password.
		String username = loginedUser.getPhone();
		if(Validators.isEmpty(username)){
			username = loginedUser.getUsername();
		}
		
		String auth = SecurityUtils.encodeByMD5(username + loginedUser.getPassword());
		paramMap.put("auth", auth);
		String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/api/validateUserInfo.htm", paramMap, loginedUser.getAccountId());
		
		// A null or empty reply counts as a connection failure.
		if(StringUtils.isEmpty(result)){
			return new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", result);
			try {
				JSONObject resultObject = new JSONObject(result);
				// getString throws JSONException when "success" is missing, which leads to the
				// catch below.
				if("1".equals(resultObject.getString("success"))){
					JSONObject userInfo = resultObject.getJSONObject("userInfo");
					// "passwordChanged" is required here, and a missing key also throws
					// JSONException.
					if(userInfo.getBoolean("passwordChanged")){
						return new Result(true, "您的密码已修改", true);
					} else {
						// Each field is set only when its key is present, so absent keys keep the
						// user's earlier values.
						if(userInfo.has("schoolId")){
							loginedUser.setSchoolId(userInfo.getString("schoolId"));
						}
						if(userInfo.has("regionId")){
							loginedUser.setRegionId(userInfo.getString("regionId"));
						}
						if(userInfo.has("name")){
							loginedUser.setName(userInfo.getString("name"));
						}
						if(userInfo.has("phone")){
							loginedUser.setPhone(userInfo.getString("phone"));
						}
						if(userInfo.has("schoolName")){
							loginedUser.setSchoolName(userInfo.getString("schoolName"));
						}
						if(userInfo.has("headIcon")){
							loginedUser.setHeadIcon(userInfo.getString("headIcon"));
						}
						if(userInfo.has("ownerType")){
							// The integer ownerType is mapped through UserType.valueOf(int).
							loginedUser.setUserType(UserType.valueOf(userInfo.getInt("ownerType")));
						}
						if(userInfo.has("relation")){
							loginedUser.setRelation(userInfo.getString("relation"));
						}
						//增加老师辅助配置
                        if(userInfo.has("isGradeChargeTeacher")){
                            loginedUser.setGradeChargeTeacher(userInfo.getBoolean("isGradeChargeTeacher"));
                        }
                        if(userInfo.has("isClassChargeTeacher")){
                            loginedUser.setClassChargeTeacher(userInfo.getBoolean("isClassChargeTeacher"));
                        }
                        if(userInfo.has("isCourseChargeTeacher")){
                            loginedUser.setCourseChargeTeacher(userInfo.getBoolean("isCourseChargeTeacher"));
                        }
                        if(userInfo.has("isNormalTeacher")){
                            loginedUser.setNormalTeacher(userInfo.getBoolean("isNormalTeacher"));
                        }
						if(userInfo.has("isAllowSendTeacherSms")){
                            loginedUser.setAllowSendTeacherSms(userInfo.getBoolean("isAllowSendTeacherSms"));
                        }
						if(userInfo.has("isAllowReplySms")){
                            loginedUser.setAllowReplySms(userInfo.getBoolean("isAllowReplySms"));
                        }
						if(userInfo.has("smsSign")){
                            loginedUser.setSmsSign(userInfo.getString("smsSign"));
                        }
						// Saved only after every present field has been applied, so the stored
						// copy reflects the full reply.
						ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);
						return new Result(true, null, false);
					}
				} else {
					// Any success value other than "1" still returns true with the server's
					// message and the same third argument as the password-changed case.
					return new Result(true, resultObject.getString("message"), true);
				}
			} catch (JSONException e) {
				// Parse errors and missing required keys both end here.
				Log.e("sxzy", "", e);
				return new Result(false, "服务器返回数据错误");
			}
		}
	}

}
