/*
 * Fetches one page of messages the logged-in account has sent, in the same way the inbox task
 * fetches received ones. The id of the first or last held message is posted as a paging cursor
 * together with the message type. Each JSON entry becomes a map keyed by receiver, time, type,
 * title, content, read state and id. Any empty reply or JSON error returns a failed Result, never
 * an exception.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtohSentMsgTask extends AbstractTask {
	private String msgType;
	/**
	 * True requests messages newer than the first held entry; false requests messages older than
	 * the last.
	 */
	private boolean fromHead;
	/**
	 * Only the id of its first or last map is read; the list itself is left unchanged.
	 */
	private List<HashMap<String, Object>> msgMapList;

	@SuppressWarnings("unchecked")
	public EtohSentMsgTask(Context context, Boolean showProgress, String msgType, boolean fromHead, List<HashMap<String, Object>> msgMapList) {
		super(context, showProgress);
		this.msgType = msgType;
		this.fromHead = fromHead;
		this.msgMapList = msgMapList;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();
		Map<String, String> postDatas = new HashMap<String, String>();
		postDatas.put("accountId", loginedUser.getAccountId());
		postDatas.put("msgType", msgType);
		
		// A null or empty list sends no messageId or getNewer, which requests the first page.
		if (msgMapList != null && !msgMapList.isEmpty()) {
			if (fromHead) {
				postDatas.put("messageId", (String) msgMapList.get(0).get("id"));
				postDatas.put("getNewer", "true");
			} else {
				postDatas.put("messageId", (String) msgMapList.get(msgMapList.size() - 1).get("id"));
				postDatas.put("getNewer", "false");
			}
		}
		
		String json = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/android/sentMessagesV2.htm", postDatas, loginedUser.getAccountId());
		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}
		LogUtils.debug(json);
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			if ("1".equals(jsonObject.getString("error"))) {
				return new Result(false, "返回信息错误");
			}
			
			List<HashMap<String, Object>> typeMapList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> typeMap = null;
			JSONArray msgArray = jsonObject.getJSONArray("data");
			if (msgArray != null) {
				for (int i = 0; i < msgArray.length(); i++) {
					JSONObject msgObj = msgArray.getJSONObject(i);

					typeMap = new HashMap<String, Object>();
					typeMap.put("receiverNameDesc", msgObj.getString("receiverNameDesc"));
					// creationTime.time is epoch milliseconds, formatted to minute precision as
					// "yyyy-MM-dd HH:mm".
					typeMap.put("time", DateUtils.date2String(new Date(msgObj.getJSONObject("creationTime").getLong("time")), "yyyy-MM-dd HH:mm"));
					typeMap.put("typeStr", msgObj.getString("typeStr").contains("日常表现") ? "日常表现" : msgObj.getString("typeStr"));
					typeMap.put("title", msgObj.getString("title"));
					typeMap.put("realContent", msgObj.getString("content"));
					// Read state is taken from the first receiver only; an empty receivers array
					// throws and fails the whole page.
					typeMap.put("read", msgObj.getJSONArray("receivers").getJSONObject(0).getBoolean("read"));
					typeMap.put("id", msgObj.getString("id"));
					boolean needSms = msgObj.getBoolean("needSms");
					typeMap.put("needSms", needSms);
					
					// sendTime is added only for messages with needSms set, so readers of the map
					// must check needSms first.
					if(needSms){
						typeMap.put("sendTime", DateUtils.date2String(new Date(msgObj.getJSONObject("sendTime").getLong("time")), "yyyy-MM-dd HH:mm"));
					}
					
					typeMapList.add(typeMap);
				}
			}

			return new Result(true, null, typeMapList);
		} catch (JSONException e) {
			LogUtils.error("", e);
			return new Result(false, "服务器返回错误");
		}
	}
}
