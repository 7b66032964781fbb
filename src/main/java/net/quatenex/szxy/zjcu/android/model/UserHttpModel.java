/*
 * Static helpers that each POST the user's account or user id to a path under the site's EtohUrl
 * through HttpUtils.requestURLPost, then parse the JSON reply. A reply counts as successful only
 * when its success field equals "1". On failure the server's message is passed back, and fixed
 * messages cover an empty response or unparseable JSON. Every method reads the base URL from
 * loginedUser.getWebsiteConfig(), so that config must be set before any call.
 */
package net.quatenex.szxy.zjcu.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserHttpModel {
    /**
     * 通过accountId获得密码
     * 
     * @param loginedUser
     * @return
     */
    public static String getUserPasswordByAccountId(LoginedUser loginedUser) {
        String accountId = loginedUser.getAccountId();
        // An empty account id returns the empty string without a request, so callers cannot tell
        // it apart from a failed lookup.
        if (Validators.isEmpty(accountId)) {
            return "";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", accountId);
        String requestURL = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getPasswordByAccountId.htm";

        // The response is not checked for emptiness here. Parsing a missing or empty reply throws,
        // and the broad catch below turns that into the empty-string result.
        String data = HttpUtils.requestURLPost(requestURL, params, accountId);

        try {
            JSONObject jsonObject = new JSONObject(data);
            // get returns the raw JSON value, and only a value equal to the string "1" passes; the
            // message field is then cast to String and passed through SecurityUtils.decodeBySelf
            // before it is returned.
            if ("1".equals(jsonObject.get("success"))) {
                String password = (String) jsonObject.get("message");
                return SecurityUtils.decodeBySelf(password);
            }
        } catch (Exception e) {
            LogUtils.error("解析Json出错");
        }

        return "";
    }

    /**
     * 通过保存的用户ID获取账号对象
     * 
     * @param loginedUser
     * @return
     */
    public static Result getAccountByUserId(LoginedUser loginedUser) {
        String userId = loginedUser.getUserId();

        if (Validators.isEmpty(userId)) {
            return new Result(false, "传入的用户编号不能为空");
        }
        Map<String, String> params = new HashMap<String, String>();
        // The user id is sent both as accountId and as userId, and it is also the third argument
        // to requestURLPost.
        params.put("accountId", userId);
        params.put("userId", userId);
        String requestURL = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getAccountByUserId.htm";

        String data = HttpUtils.requestURLPost(requestURL, params, userId);
        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }
        try {
            JSONObject jsonObject = new JSONObject(data);

            // Every account field is read with getString or getInt, which throw when a key is
            // missing. One absent field, such as qq, turns the whole reply into the server-error
            // result instead of a partial Account.
            if ("1".equals(jsonObject.getString("success"))) {
                Account account = new Account();
                JSONObject userJson = jsonObject.getJSONObject("account");

                account.setUsername(userJson.getString("username"));
                account.setEmail(userJson.getString("email"));
                account.setHomepage(userJson.getString("homepage"));
                account.setMsn(userJson.getString("msn"));
                account.setNickname(userJson.getString("nickname"));
                account.setNumberId(userJson.getString("numberId"));
                account.setPhone(userJson.getString("phone"));
                account.setQq(userJson.getString("qq"));
                account.setRealName(userJson.getString("realName"));
                account.setSex(userJson.getInt("sex"));
                // The password field goes through SecurityUtils.decodeBySelf, the same step
                // getUserPasswordByAccountId applies to its message field.
                account.setPassword(SecurityUtils.decodeBySelf(userJson.getString("password")));

                // The three-argument Result carries the built Account as its payload, with a null
                // message on success.
                return new Result(true, null, account);
            } else {
                return new Result(false, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }

    /**
     * 教师获取任教班级信息
     * 
     * @param loginedUser
     * @return
     */
    public static Result getTeaGroupAndCourseInfo(LoginedUser loginedUser) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());

        String requestURL = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getTeaGroupAndCourseInfo.htm";

        String data = HttpUtils.requestURLPost(requestURL, params, loginedUser.getAccountId());
        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(data);
        try {
            JSONObject jsonObject = new JSONObject(data);

            if ("1".equals(jsonObject.getString("success"))) {

                Map<String, String> retMap = new HashMap<String, String>();
                // Both fields are optional. A missing groupsStr or subjectsStr becomes the empty
                // string in the map instead of making the call fail.
                retMap.put("groupsStr", jsonObject.has("groupsStr") ? jsonObject.getString("groupsStr") : "");
                retMap.put("subjectsStr", jsonObject.has("subjectsStr") ? jsonObject.getString("subjectsStr") : "");
                return new Result(true, null, retMap);
            } else {
                return new Result(false, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }

    /**
     * 获取学生的学科和班级信息
     * 
     * @param loginedUser
     * @return
     */
    public static Result getParStuClassTeaInfo(LoginedUser loginedUser) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());

        String requestURL = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/getParStuClassTeaInfo.htm";

        String data = HttpUtils.requestURLPost(requestURL, params, loginedUser.getAccountId());
        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(data);
        try {
            JSONObject jsonObject = new JSONObject(data);

            if ("1".equals(jsonObject.getString("success"))) {
                // Unlike getTeaGroupAndCourseInfo, all four keys are required here, and any
                // missing one throws into the server-error result.
                Map<String, String> retMap = new HashMap<String, String>();
                retMap.put("childName", jsonObject.getString("childName"));
                retMap.put("classGradeStr", jsonObject.getString("classGradeStr"));
                retMap.put("classStr", jsonObject.getString("classStr"));
                retMap.put("teacherCourseTeaStr", jsonObject.getString("teacherCourseTeaStr"));
                return new Result(true, null, retMap);
            } else {
                return new Result(false, jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }
}
