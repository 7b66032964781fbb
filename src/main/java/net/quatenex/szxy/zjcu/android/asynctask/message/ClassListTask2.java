/*
 * Fetches the teacher's class list from getClassList3.htm as Clazz objects with only an id and a
 * name. Request fields, parsing and error results match ClassListTask exactly; the two differ only
 * in the endpoint path.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.Clazz;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用接口getClassList3.htm
 */
public class ClassListTask2 extends AbstractTask<List<Clazz>>{


    public ClassListTask2(Context context,
                          boolean dialogCancelable)
    {
        super(context, dialogCancelable);
    }

    @Override
    protected Result<List<Clazz>> doHttpRequest(Object... params)
    {
        // The caller passes the LoginedUser directly, not wrapped in Params; anything else fails
        // the cast and ends in the generic "请求异常" result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("accountId", loginedUser.getAccountId());
        paramMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        // The role flags travel as "true" or "false" text, letting the server decide which classes
        // to list for a class or grade teacher.
        paramMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));

        try
        {
            String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getClassList3.htm",
                    paramMap, loginedUser.getAccountId());

            // A null or empty reply is reported as a connection failure without attempting to
            // parse.
            if(StringUtils.isEmpty(result)){
                return new Result<List<Clazz>>(false, "连接服务器失败");
            }

            LogUtils.debug(result);
            try
            {
                JSONObject resultObject = new JSONObject(result);
                // Only the string "1" counts as success; any other value returns the server's own
                // message as the failure text.
                if ("1".equals(resultObject.getString("success")))
                {
                    List<Clazz> clazzes = new ArrayList<Clazz>();

                    JSONArray classes = resultObject.getJSONArray("objectClassList");
                    // Server order is kept; an empty array gives success with an empty list, and
                    // an entry missing classId or className throws, so no partial list is
                    // returned.
                    for (int i = 0; i < classes.length(); i++)
                    {
                        JSONObject clazz = classes.getJSONObject(i);

                        Clazz c = new Clazz();
                        c.setId(clazz.getString("classId"));
                        c.setName(clazz.getString("className"));

                        clazzes.add(c);
                    }

                    return new Result<List<Clazz>>(true, null, clazzes);
                }else{
                    return new Result<List<Clazz>>(false, resultObject.getString("message"));
                }
            }
            catch (JSONException e)
            {
                LogUtils.error(e);
                return new Result<List<Clazz>>(false, "服务器返回数据错误");
            }
        }
        catch (Exception e)
        {
            // Non-JSON exceptions, including cast or null failures before the request, end here
            // unlogged with a generic message.
            return new Result<List<Clazz>>(false, "请求异常");
        }
    }

}
