/*
 * Fetches the user's colleagues as Groups, each holding a list of EtohUser teachers, from
 * getColleagueList.htm. It uses the app's own AbstractTask, so the LoginedUser arrives wrapped in
 * Params and the Result is untyped; its data is a List<Group> that callers must cast back.
 */
package net.quatenex.szxy.zjcu.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.EtohUser;
import net.quatenex.szxy.zjcu.android.entity.Group;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColleagueListTask extends AbstractTask{


	public ColleagueListTask(Context context,
			boolean dialogCancelable) {
		super(context, dialogCancelable);
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must wrap a LoginedUser; otherwise the cast fails before the try block and is
		// not turned into a Result.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("accountId", loginedUser.getAccountId());
		
		try
		{
		    String result = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getColleagueList.htm",
                    paramMap, loginedUser.getAccountId());
			
			if(StringUtils.isEmpty(result)){
				return new Result(false, "连接服务器失败");
			}
			
			LogUtils.debug(result);
			try
			{
				JSONObject resultObject = new JSONObject(result);
				// Only "1" counts as success; any other value returns the server's message as the
				// failure.
				if("1".equals(resultObject.getString("success"))){
					List<Group> data = new ArrayList<Group>();
					
					JSONArray groups = resultObject.getJSONArray("objectGroupList");
					// Groups from objectGroupList and teachers from each group's
					// objectColleagueList both keep server order.
					for(int i=0; i<groups.length(); i++){
					    JSONObject group = groups.getJSONObject(i);
					    Group g = new Group();
					    g.setId(group.getString("groupId"));
					    g.setName(group.getString("groupName"));
					    
					    JSONArray teachers = group.getJSONArray("objectColleagueList");
					    List<EtohUser> teacherList = new ArrayList<EtohUser>();
					    for(int j=0; j<teachers.length(); j++){
    					    JSONObject teacher = teachers.getJSONObject(j);
    					    EtohUser u = new EtohUser();
    					    // All four teacher keys are required; one missing in any group throws
    					    // JSONException and drops the whole result, not just that teacher.
    					    u.setUserId(teacher.getString("id"));
    					    u.setName(teacher.getString("name"));
    					    u.setPhone(teacher.getString("phone"));
    					    u.setHeadIconUrl(teacher.getString("headIcon"));
    					    
    					    teacherList.add(u);
					    }
					    
					    // A group whose colleague array is empty is still added, with an empty
					    // teacher list.
					    g.setTeacherList(teacherList);
					    data.add(g);
					}
					
    				return new Result(true, null, data);
				}else{
					return new Result(false, resultObject.getString("message"));
				}
			}
			catch (JSONException e)
			{
				LogUtils.error(e);
				return new Result(false, "服务器返回数据错误");
			}
		}
		catch (Exception e)
		{
			// Any other exception, such as one from HttpUtils, is returned with a generic message
			// and is not logged.
			return new Result(false, "请求异常");
		}
	}

}
