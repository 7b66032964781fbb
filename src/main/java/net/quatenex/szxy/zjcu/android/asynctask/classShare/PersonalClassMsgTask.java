/*
 * Loads one user's class-circle shares grouped by day, one page at a time. doHttpRequest picks the
 * paging mode from eventType. A first load sends the current time as the cursor, while a later
 * page sends the creation time of the last share in the last day group of myClassShareList. The
 * JSON reply is turned into MyDayClassShare groups, each holding ShareContentDto items with their
 * praises and comments, and is returned as the Result's data. Exceptions before or during the
 * request propagate, while an empty body, a non-success flag or any parsing exception becomes a
 * failed Result.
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
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.zjcu.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.zjcu.android.enums.EventTypeEnum;
import net.quatenex.szxy.zjcu.android.enums.ShareTypeEnum;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.FriendlyTimeUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.JsonUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取个人班级内容异步
 */
public class PersonalClassMsgTask extends AbstractTask {
	
	/**
	 * Id of the user whose shares are requested, sent as personalUserId alongside the viewer's own
	 * account id.
	 */
	private final String personalUserId;
	
	/**
	 * The caller's already-loaded groups. They are only read here, to find the paging cursor for
	 * the next page.
	 */
	private final List<MyDayClassShare> myClassShareList;
	
	/**
	 * Compared with EventTypeEnum values to choose between a first load and loading a further
	 * page.
	 */
	private final int eventType;
	
	public PersonalClassMsgTask(Context context, String personalUserId, List<MyDayClassShare> myClassShareList, int eventType, boolean hasLoadingPrograss) {
		super(context, hasLoadingPrograss);
		this.personalUserId = personalUserId;
		this.myClassShareList = myClassShareList;
		this.eventType = eventType;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("personalUserId", personalUserId);
		
		//第一次加载
		if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
			paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
			paramsMap.put("salt", String.valueOf(new Date().getTime()));
		} else if (myClassShareList != null && !myClassShareList.isEmpty()){
			paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
			ShareContentDto shareContentDto = myClassShareList.get(myClassShareList.size() - 1).getClassShareList().get(myClassShareList.get(myClassShareList.size() - 1).getClassShareList().size() - 1);
			paramsMap.put("salt", String.valueOf(shareContentDto.getCreationTime()));
		}
		// The request sits outside the try block, so anything it throws propagates out of
		// doHttpRequest instead of becoming a failed Result.
		String html = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/getPersonalClassShare.htm", paramsMap, loginedUser.getAccountId());
		if (StringUtils.isEmpty(html)) {
			return new Result(false, "返回信息错误");
		}
	
		LogUtils.debug(html);
		
		try {
			JSONObject jsonObj = new JSONObject(html);
			String success = jsonObj.getString("success");
			if ("1".equals(success)) {
				List<MyDayClassShare> myDayClassShareList = new ArrayList<MyDayClassShare>();
				// A reply without allMyDayShareArray still succeeds, with an empty list as its
				// data.
				if (jsonObj.has("allMyDayShareArray")) {
					JSONArray allMyDayShareArray = jsonObj.getJSONArray("allMyDayShareArray");
					for (int i=0; i<allMyDayShareArray.length(); i++) {
						JSONObject allMyDayShareArrayObj = allMyDayShareArray.getJSONObject(i);
						MyDayClassShare mdcs = new MyDayClassShare();
						// The day label is converted for display by FriendlyTimeUtils before it is
						// stored.
						mdcs.setDateStr(FriendlyTimeUtils.friendlyTimeByDay(allMyDayShareArrayObj.getString("dateStr")));
						List<ShareContentDto> classShareList = new ArrayList<ShareContentDto>();
						JSONArray shareContentArray = allMyDayShareArrayObj.getJSONArray("shareContentArray");
						for (int j=0; j<shareContentArray.length(); j++) {
							JSONObject shareContentObj = shareContentArray.getJSONObject(j);
							ShareContentDto shareContentDto = new ShareContentDto();
							shareContentDto.setId(shareContentObj.getString("id"));
							shareContentDto.setUserId(shareContentObj.getString("userId"));
							shareContentDto.setRealName(shareContentObj.getString("realName"));
							shareContentDto.setWords(shareContentObj.has("words") ? shareContentObj.getString("words") : "");
							shareContentDto.setCreationTime(DateUtils.string2DateTimeByMinutes(shareContentObj.getString("creationTime")).getTime());
							// Sound, duration and picture fields are only filled for the SHARE
							// type, and other types leave them unset. A missing timeLength becomes
							// 0.
							if (shareContentObj.getInt("shareType") == ShareTypeEnum.SHARE.getValue()) {
								shareContentDto.setSounds(shareContentObj.has("soundsUrl") ? shareContentObj.getString("soundsUrl") : "");
								shareContentDto.setTimeLength(shareContentObj.has("timeLength") ? shareContentObj.getInt("timeLength") : 0);
								shareContentDto.setPics(shareContentObj.has("picsUrls") ? shareContentObj.getString("picsUrls") : "");
							} 
							shareContentDto.setHeadIconUrl((shareContentObj.has("headIconUrl")) ? shareContentObj.getString("headIconUrl") : "");
							//赞
							JSONArray praiseArray = shareContentObj.getJSONArray("praiseArray");
							List<ClassSharePraise> praises = new ArrayList<ClassSharePraise>();
							for (int k=0; k<praiseArray.length(); k++) {
								JSONObject praiseObj = praiseArray.getJSONObject(k);
								ClassSharePraise praise = new ClassSharePraise();
								praise.setClassId(praiseObj.getString("classId"));
								praise.setCreationTime(JsonUtils.getLang(praiseObj, "creationTime"));
								praise.setTopId(praiseObj.getString("topId"));
								praise.setUserId(praiseObj.getString("userId"));
								praise.setRealName(praiseObj.getString("realName"));
								praise.setSequence(praiseObj.getInt("sequence"));
								praises.add(praise);
							}
							shareContentDto.setPraiseList(praises);
							//评论
							JSONArray classCommentArray = shareContentObj.getJSONArray("commentArray");
							List<ClassComment> classComments = new ArrayList<ClassComment>();
							for (int m=0; m<classCommentArray.length(); m++) {
								JSONObject classCommentObj = classCommentArray.getJSONObject(m);
								ClassComment classComment = new ClassComment();
								classComment.setId(classCommentObj.getString("id"));
								classComment.setTopId(classCommentObj.getString("topId"));
								classComment.setUserId(classCommentObj.getString("userId"));
								classComment.setRealName(classCommentObj.getString("realName"));
								classComment.setWords(classCommentObj.getString("words"));
								classComment.setReplyUserId(classCommentObj.getString("replyUserId"));
								classComment.setReplyName(classCommentObj.getString("replyName"));
								classComment.setCreationTime(classCommentObj.getLong("creationTime"));
								classComments.add(classComment);
							}
							shareContentDto.setCommentList(classComments);
							classShareList.add(shareContentDto);
						}
						mdcs.setClassShareList(classShareList);
						myDayClassShareList.add(mdcs);
					}
				}
				// Unlike GetNewClassMsgTask, the data here is a single list, not an Object array.
				return new Result(true, null, myDayClassShareList);
			} else {
				return new Result(false, "返回信息错误");
			}
		} catch (Exception e) {
			// Any exception while parsing is logged and reported as a server error, including a
			// missing required key such as praiseArray or commentArray.
			LogUtils.error("", e);
			return new Result(false, "服务器返回错误");
		}
		
		
	}

}
