/*
 * Queries account details from the server for the logged-in user, either a batch of accounts by id
 * or the user's own account. Both methods post the account id as a parameter and also pass it as
 * the third argument of the request helper. They parse a JSON reply whose "success" field must be
 * "1" and map entries of its "user" array onto Account objects. Any exception during the request
 * or parsing is logged and becomes a failure Result, so callers get a Result rather than an
 * exception.
 */
package net.quatenex.szxy.zjcu.android.model.https;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public abstract class UserInfoHttpsModel {

    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String REALNAME = "realName";

    /**
     * 根据userid数组获取账号信息
     * 
     * @param user
     * @param accountIds
     * @return
     */
    public static Result<ArrayList<Account>> queryAccountsByAccountIds(LoginedUser user, final String... accountIds) {
        // An empty id list fails before any network call.
        if (Validators.isEmpty(accountIds)) {
            return new Result<ArrayList<Account>>(false, "没有可查询账号");
        }
        StringBuilder accountIdSb = new StringBuilder();
        for (String info : accountIds) {
            accountIdSb.append(info).append(",");
        }
        // Joins the ids with commas and drops the trailing one: "a" and "b" give "a,b," and then
        // "a,b". The removal relies on at least one id having been appended.
        String ids = accountIdSb.deleteCharAt(accountIdSb.length() - 1).toString();

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("accountId", user.getAccountId());
        parameterMap.put("ids", ids);
        try {
            String respValue = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/api/queryAccountsByAccountIds.htm",
                    parameterMap, user.getAccountId());
            JSONObject jsonObject = new JSONObject(respValue);

            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result<ArrayList<Account>>(false, jsonObject.getString("message"));
            }

            JSONArray userJson = jsonObject.getJSONArray("user");
            ArrayList<Account> accounts = new ArrayList<Account>();

            int userSize = userJson.length();
            for(int i=0;i<userSize;i++) {
                // Each entry yields one Account in reply order. Fields are copied only when
                // present, so absent keys leave the Account's defaults instead of failing the
                // batch.
                JSONObject infoObj = userJson.getJSONObject(i);
                Account account = new Account();
                if (infoObj.has("accountId")) {
                    account.setAccountId(infoObj.getString("accountId"));
                }

                if (infoObj.has("username")) {
                    account.setUsername(infoObj.getString("username"));
                }

                if (infoObj.has("realname")) {
                    account.setName(infoObj.getString("realname"));
                }

                if (infoObj.has("unitname")) {
                    account.setUnitname(infoObj.getString("unitname"));
                }

                if (infoObj.has("sex")) {
                    // The sex field is read as an integer, so a non-numeric value throws and fails
                    // the whole request.
                    account.setSex(infoObj.getInt("sex"));
                }

                if (infoObj.has("phone")) {
                    account.setPhone(infoObj.getString("phone"));
                }

                if (infoObj.has("qq")) {
                    account.setQq(infoObj.getString("qq"));
                }

                if (infoObj.has("photourl")) {
                    account.setPhotoUrl(infoObj.getString("photourl"));
                }

                accounts.add(account);
            }

            return new Result<ArrayList<Account>>(true, jsonObject.getString("message"), accounts);
        }catch (Exception e) {
            LogUtils.error("", e);
            return new Result<ArrayList<Account>>(false, "请求个人信息异常");
        }
    }

    /**
     * Loads the logged-in user's own username, real name, phone and password.
     */
    public static Result<Account> getUserAccountInfo(LoginedUser user) {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("accountId", user.getAccountId());
        try {
            String respValue = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/api/queryUserInfo.htm", parameterMap, user.getAccountId());
            JSONObject jsonObject = new JSONObject(respValue);

            if (!"1".equals(jsonObject.getString("success"))) {
                return new Result<Account>(false, jsonObject.getString("message"));
            }

            JSONArray userJson = jsonObject.getJSONArray("user");

            // Only the first entry of the user array is used, and an empty array throws and yields
            // the failure Result. Unlike the batch query, all four fields are required here.
            JSONObject infoObj = userJson.getJSONObject(0);
            Account accountInfo = new Account();
            accountInfo.setUsername(infoObj.getString("username"));
            accountInfo.setName(infoObj.getString("realname"));
            accountInfo.setPhone(infoObj.getString("phone"));
            accountInfo.setPassword(infoObj.getString("password"));

            return new Result<Account>(true, jsonObject.getString("message"), accountInfo);
        }catch (Exception e) {
            LogUtils.error("", e);
            return new Result<Account>(false, "请求个人信息异常");
        }
    }
}
