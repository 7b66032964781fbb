/*
 * Requests one page of ElecGrow records and parses them into ElecGrow objects. eventType decides
 * the paging: PAGE_DOWN sends the current time as salt, otherwise the creation time of the last
 * held record is sent. The request is keyed by teacherId when one is given, otherwise by
 * accountId. An empty reply, a missing elecGrowArray or a JSON error gives a failed Result.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.enums.EventTypeEnum;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetElecGrowTask extends AbstractTask{
	private LoginedUser loginedUser;
	private List<ElecGrow> elecGrowList;
	/**
	 * Compared with EventTypeEnum.PAGE_DOWN's value; every other value takes the page-up branch.
	 */
	private final int eventType;
	
	@SuppressWarnings("unchecked")
	public GetElecGrowTask(Context context,boolean showProgress,LoginedUser loginedUser,List<ElecGrow> elecGrowList,int eventType) {
		super(context,showProgress);
		this.loginedUser=loginedUser;
		this.eventType=eventType;
		this.elecGrowList=elecGrowList;
	}
	
	/**
	 * Leaves elecGrowList null, so unless eventType is PAGE_DOWN no eventType or salt is posted at
	 * all.
	 */
	public GetElecGrowTask(Context context,boolean showProgress,LoginedUser loginedUser,int eventType){
		super(context,showProgress);
		this.loginedUser=loginedUser;
		this.eventType=eventType;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] is the account id and params[1] the teacher id; both must wrap Strings, and
		// the teacher id may be null.
		String accountId=(String)params[0].getObject();
		String teacherId=(String)params[1].getObject();
		Result result=null;
		Map<String,String> postDatas=new HashMap<String, String>();
		if(eventType==EventTypeEnum.PAGE_DOWN.getValue()){
			postDatas.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
			Long time=new Date().getTime();
			// salt is the current time in epoch milliseconds.
			postDatas.put("salt",time.toString());
		}else{
			// Example: held records whose last creation time is 1000 ms send eventType PAGE_UP and
			// salt "1000", asking for records relative to that point.
			if(elecGrowList!=null&&!elecGrowList.isEmpty()){
				postDatas.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
				Date date=elecGrowList.get(elecGrowList.size()-1).getCreationTime();
				Long time=date.getTime();
				postDatas.put("salt", time.toString());
			}
		}
		// Without a teacher id the request is made for the account itself
		if(teacherId!=null){
			postDatas.put("teacherId", teacherId);
		}else{
			postDatas.put("accountId", accountId);
			teacherId=accountId;
		}
		
		String url=loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/getElecGrowDetail.htm";
		// The last argument of the post is whichever id the request was keyed by.
		String json=HttpUtils.requestURLPost(url, postDatas, teacherId);
		
		if(StringUtils.isEmpty(json)){
			result=new Result(false,"连接服务器失败");
		}else{
			try {
				JSONObject jsonObject=new JSONObject(json);
				if(jsonObject.has("elecGrowArray")){
					List<ElecGrow> list=new ArrayList<ElecGrow>();
					JSONArray array=jsonObject.getJSONArray("elecGrowArray");
					int size=array.length();
					for(int i=0;i<size;i++){
						JSONObject object=array.getJSONObject(i);
						ElecGrow grow=new ElecGrow();
						grow.setAccountId(object.getString("accountId"));
						grow.setId(object.getString("id"));
						// The parsed creationTime is what a later page-up request sends back as
						// salt.
						grow.setCreationTime(DateUtils.string2DateTime(object.getString("creationTime")));
						grow.setType(object.getInt("type"));
						grow.setContent(object.getString("content"));
						grow.setTeacherId(object.getString("teacherId"));
						list.add(grow);
					}
					result=new Result(true,null,list);
				}else{
					result=new Result(false,"json解析错误！");
				}
			} catch (JSONException e) {
				result=new Result(false,"请求异常");
				LogUtils.error("", e);
				e.printStackTrace();
			}
		}
		
		return result;
	}

}
