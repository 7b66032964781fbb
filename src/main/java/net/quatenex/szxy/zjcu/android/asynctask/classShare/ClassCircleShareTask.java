/*
 * Fetches a page of class-circle shares by HTTP POST and converts the JSON into ClassShare
 * objects, each with its praise and comment lists. The eventType given at construction selects the
 * paging direction. For page-up, the creation time of the last share in classShareList is sent as
 * "salt" to mark where the page starts. The caller passes the logged-in user as the first Params
 * object, which supplies both the account id and the base URL. The payload is a new list, and
 * classShareList is only read.
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.zjcu.android.enums.EventTypeEnum;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.JsonUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班圈信息任务
 * 
 */
public class ClassCircleShareTask extends AbstractTask {

	/**
	 * Paging direction, compared against EventTypeEnum values; any value other than PAGE_DOWN
	 * takes the page-up branch.
	 */
	private final int eventType;
	/**
	 * Shares the caller already holds; only the last element is read, to get the page-up cursor.
	 */
	private final List<ClassShare> classShareList;

	public ClassCircleShareTask(Context context, boolean showProgress, int eventType, List<ClassShare> classShareList) {
		super(context, showProgress);
		this.eventType = eventType;
		this.classShareList = classShareList;
	}

	@SuppressWarnings("null")
	@Override
	protected Result doHttpRequest(Params... params) {
		// params[0] must wrap a LoginedUser, or the cast or the calls below throw before any
		// request is made.
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		Map<String, String> param = new HashMap<String, String>();
		param.put("accountId", loginedUser.getAccountId());
		if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
			param.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
			// Page-down sends the current time in milliseconds as salt.
			param.put("salt", String.valueOf(new Date().getTime()));
		} else {
			// 向上翻页时以最后一条的创建时间为起点
			if (classShareList != null && !classShareList.isEmpty()) {
				param.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
				// If the last share held has creation time T, salt is T written as a decimal
				// string.
				param.put("salt", String.valueOf(classShareList.get(classShareList.size() - 1).getCreationTime()));
			}
		}

		String responseStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig()
				.getEtohUrl() + "/classCircle/getShareContentByUserId.htm", param, loginedUser.getAccountId());
		// A null or empty body fails before any parsing.
		if (StringUtils.isEmpty(responseStr)) {
			return new Result(false, "返回信息错误");
		} else {
			LogUtils.debug(responseStr);
			try {
				JSONObject jsonObject = new JSONObject(responseStr);
				String success = jsonObject.getString("success");
				// success is compared as the string "1"; any other value fails with the server's
				// "message" field as the text.
				if ("1".equals(success)) {
					List<ClassShare> list = new ArrayList<ClassShare>();
					// isNull is true for both a missing key and a JSON null, so either case yields
					// success with an empty list.
					if (jsonObject.isNull("classShareList")) {
						return new Result(true, null, list);
					} else {
						JSONArray jsonArray = jsonObject.getJSONArray("classShareList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							ClassShare classShare = new ClassShare();
							classShare.setId(temp.getString("id"));
							classShare.setClassId(temp.getString("classId"));
							classShare.setUserId(temp.getString("userId"));
							classShare.setWords(temp.getString("words"));
							classShare.setShareType(temp.getInt("shareType"));
							classShare.setSounds(temp.getString("sounds"));
							classShare.setTimeLength(temp.getInt("timeLength"));
							classShare.setPics(temp.getString("pics"));
							classShare.setTopId(temp.getString("topId"));
							// The share's creation time is nested in an object under "time";
							// praise times are read straight from the praise object, and comment
							// times as a plain long.
							classShare.setCreationTime(JsonUtils.getLang(temp.getJSONObject("creationTime"), "time"));
							classShare.setRealName(temp.getString("realName"));
							classShare.setHeadIconUrl(temp.getString("headIconUrl"));//头像地址
							classShare.setPicsTip(temp.getString("picsTip"));
							// praiseList and commentList are required on every share; if one is
							// missing, the exception discards the whole page, not just that share.
							JSONArray praiseListArray = temp.getJSONArray("praiseList");
							List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
							for (int j = 0; j < praiseListArray.length(); j++) {
								JSONObject tempPraise = praiseListArray.getJSONObject(j);
								ClassSharePraise classPraise = new ClassSharePraise();
								classPraise.setClassId(tempPraise.getString("classId"));
								classPraise.setCreationTime(JsonUtils.getLang(tempPraise, "creationTime"));
								classPraise.setTopId(tempPraise.getString("topId"));
								classPraise.setUserId(tempPraise.getString("userId"));
								classPraise.setRealName(tempPraise.getString("realName"));
								classPraise.setSequence(tempPraise.getInt("sequence"));
								praiseList.add(classPraise);
							}
							classShare.setPraiseList(praiseList);
							JSONArray commentListArray = temp.getJSONArray("commentList");
							List<ClassComment> commentList = new ArrayList<ClassComment>();
							for (int k = 0; k < commentListArray.length(); k++) {
								JSONObject tempComment = commentListArray.getJSONObject(k);
								ClassComment classComment = new ClassComment();
								classComment.setId(tempComment.getString("id"));
								classComment.setTopId(tempComment.getString("topId"));
								classComment.setUserId(tempComment.getString("userId"));
								classComment.setRealName(tempComment.getString("realName"));
								classComment.setWords(tempComment.getString("words"));
								// replyUserId and replyName are required on every comment here,
								// unlike AddCommentTask where both are optional.
								classComment.setReplyUserId(tempComment.getString("replyUserId"));
								classComment.setReplyName(tempComment.getString("replyName"));
								classComment.setCreationTime(tempComment.getLong("creationTime"));
								commentList.add(classComment);
							}
							classShare.setCommentList(commentList);
							list.add(classShare);
						}
						return new Result(true, null, list);
					}
				} else {
					return new Result(false, jsonObject.getString("message"));
				}
			} catch (Exception e) {
				LogUtils.error("", e);
				return new Result(false, "服务器返回错误");
			}

		}
	}
}
