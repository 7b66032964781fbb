/*
 * Fetches the account's saved homework templates and returns only their text. It posts the account
 * id, checks the success flag, and collects the content field of each objectList entry in server
 * order.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs with the LoginedUser as params[0]; the result data is a list of template strings.
 */
public class HomeworkTemplateTask extends AbstractTask<List<String>>{


	public HomeworkTemplateTask(Context context,
			boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result<List<String>> doHttpRequest(Object... params) {
		LoginedUser loginedUser = (LoginedUser) params[0];
		// This form map is typed Map<String, Object>, unlike the String maps of the sibling tasks,
		// and its only value is the account id.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("accountId", loginedUser.getAccountId());
		
		try
		{
		    String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getPersonalHomeworkTemplatesList.htm",
                    paramMap, loginedUser.getAccountId());
			
			if(StringUtils.isEmpty(result)){
				return new Result<List<String>>(false, "连接服务器失败");
			}
			
			LogUtils.debug(result);
			try
			{
				JSONObject resultObject = new JSONObject(result);
				if("1".equals(resultObject.getString("success"))){
					List<String> data = new ArrayList<String>();
					JSONArray json = resultObject.getJSONArray("objectList");
					int len = json.length();
    				for(int i = 0; i<len; i++){
    					// json.get(i) is cast to JSONObject, so a non-object element throws
    					// ClassCastException. That skips the JSONException handler and ends as the
    					// generic request error, while a missing content key gives the data error
    					// instead.
    					data.add(((JSONObject) json.get(i)).getString("content"));
    				}
    				return new Result<List<String>>(true, null, data);
				}else{
				    return new Result<List<String>>(false, resultObject.getString("message"));
				}
			}
			catch (JSONException e)
			{
				LogUtils.error(e);
				return new Result<List<String>>(false, "服务器返回数据错误");
			}
		}
		catch (Exception e)
		{
			return new Result<List<String>>(false, "请求异常");
		}
	}
	
}
