/*
 * Fetches the logged-in account's class-circle comment notifications from the server and parses
 * the JSON reply into a Result. doHttpRequest posts the account id and the isNew flag, then checks
 * the reply's success field. It builds a list of ClassShareNewNums entries and a map from
 * share-piece id to the full ShareContentDto, with that share's praises and comments. Both go back
 * together as an Object array, so the caller can match each notification to the share it refers
 * to. An empty reply, a server-reported failure, malformed JSON and any other exception each
 * become a failed Result with its own message.
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.asynctask.AbstractTask;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.JsonUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级评论消息
 */
public class GetNewClassMsgTask extends AbstractTask {
	/**
	 * Sent unchanged as the isNew request parameter; the task itself never interprets it.
	 */
	private final String isNew;
	
	public GetNewClassMsgTask(Context context, String isNew, boolean hasLoadingPrograss) {
		super(context, hasLoadingPrograss);
		this.isNew = isNew;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		Result result;
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("isNew", isNew);
		
		try {
			String html = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/getAllOrUnReadMessage.htm" , paramsMap, loginedUser.getAccountId());
			// A null or empty body is reported as a connection failure, not as a parse error.
			if (StringUtils.isEmpty(html)) {
				result = new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug(html);
				try {
					JSONObject jsonObj = new JSONObject(html);
					String success = jsonObj.getString("success");
					
					// success is read as a string and compared with "1". Any other value takes the
					// server's message as the error text, and a missing success or message key
					// throws into the JSONException branch below.
					if ("1".equals(success)) {
						List<ClassShareNewNums> classShareNewNumsList = new ArrayList<ClassShareNewNums>();
						
						JSONArray shareNewsNumsArray = null;
						// The notification list is optional. When the key is absent the array
						// stays null and the task succeeds with no data at all, not with empty
						// collections.
						if (jsonObj.has("classShareNewNumList")) {
							shareNewsNumsArray = jsonObj.getJSONArray("classShareNewNumList");
						}
						if (shareNewsNumsArray != null) {
							for (int i = 0; i < shareNewsNumsArray.length(); i++) {
								JSONObject shareNewNumsObject = shareNewsNumsArray.getJSONObject(i);
								ClassShareNewNums classShareNewNums = new ClassShareNewNums();
								classShareNewNums.setHeadIconUrl(shareNewNumsObject.getString("headIconUrl"));
								// Here the creation time is a nested object whose time field is
								// read. The praise time below is instead a field of the praise
								// object itself.
								classShareNewNums.setCreationTime(JsonUtils.getLang(shareNewNumsObject.getJSONObject("creationTime"), "time"));
								classShareNewNums.setClassId(shareNewNumsObject.getString("classId"));
								classShareNewNums.setCommentId(shareNewNumsObject.getString("commentId"));
								classShareNewNums.setShareType(shareNewNumsObject.getInt("shareType"));
								classShareNewNums.setCommentContent(shareNewNumsObject.getString("commentContent"));
								classShareNewNums.setSharePieceType(shareNewNumsObject.getInt("sharePieceType"));
								classShareNewNums.setSharePiece(shareNewNumsObject.getString("sharePiece"));
								classShareNewNums.setUserId(shareNewNumsObject.getString("userId"));
								classShareNewNums.setUserName(shareNewNumsObject.getString("userName"));
								classShareNewNums.setShareId(shareNewNumsObject.getString("shareId"));
								classShareNewNums.setIsNew(shareNewNumsObject.getInt("isNew"));
								classShareNewNumsList.add(classShareNewNums);
							}
							// allShareArray is only read when the notification list exists, and
							// then it is required; if it is missing, getJSONArray throws and the
							// whole reply is reported as bad data.
							JSONArray allShareArray = jsonObj.getJSONArray("allShareArray");
							Map<String, ShareContentDto> shareContentDtoMap = new HashMap<String, ShareContentDto>();
							for (int i=0; i<allShareArray.length(); i++) {
								ShareContentDto shareContentDto = new ShareContentDto();
								// The map key is the outer element's id, which is kept separate
								// from the id inside shareContentObj. If two elements have the
								// same key, the later put replaces the earlier one.
								String sharePieceId = allShareArray.getJSONObject(i).getString("id");
								JSONObject shareContentObj = allShareArray.getJSONObject(i).getJSONObject("shareContentObj");
								// The share time arrives as a minute-precision date string and is
								// stored as epoch milliseconds through Date.getTime().
								shareContentDto.setCreationTime(DateUtils.string2DateTimeByMinutes(shareContentObj.getString("creationTime")).getTime());
								shareContentDto.setId(shareContentObj.getString("id"));
								shareContentDto.setUserId(shareContentObj.getString("userId"));
								// Text, sound, picture and head-icon fields are optional and
								// default to an empty string. timeLength, realName and shareType
								// must be present or parsing fails.
								shareContentDto.setWords(shareContentObj.has("words") ? shareContentObj.getString("words") : "");
								shareContentDto.setTimeLength(shareContentObj.getInt("timeLength"));
								shareContentDto.setRealName(shareContentObj.getString("realName"));
								shareContentDto.setShareType(shareContentObj.getInt("shareType"));
								shareContentDto.setSounds(shareContentObj.has("soundsUrl") ? shareContentObj.getString("soundsUrl") : "");
								shareContentDto.setPics(shareContentObj.has("picsUrls") ? shareContentObj.getString("picsUrls") : "");
								shareContentDto.setHeadIconUrl(shareContentObj.has("headIconUrl") ? shareContentObj.getString("headIconUrl") : "");
								//赞
								JSONArray praiseArray = shareContentObj.getJSONArray("praiseArray");
								List<ClassSharePraise> praises = new ArrayList<ClassSharePraise>();
								for (int j=0; j<praiseArray.length(); j++) {
									JSONObject praiseObj = praiseArray.getJSONObject(j);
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
								shareContentDtoMap.put(sharePieceId, shareContentDto);
							}
							// Callers rely on the order: index 0 holds the notification list and
							// index 1 holds the share map.
							result = new Result(true, null, new Object[] {classShareNewNumsList, shareContentDtoMap});
						} else {
							result = new Result(true, null);
						}
						
					} else {
						String errMsg = jsonObj.getString("message");
						result = new Result(false, errMsg);
					}
				} catch (JSONException e) {
					// A missing required key or a wrong type anywhere in the parse lands here and
					// discards everything parsed so far.
					LogUtils.error(e);
					result = new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Any other exception from the request or the parsing ends here and, unlike the JSON
			// branch, is not logged.
			result = new Result(false, "请求异常");
		}
		
		return result;
	}

}
