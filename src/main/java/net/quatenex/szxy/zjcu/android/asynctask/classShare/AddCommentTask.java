/*
 * Adds a comment or a reply to a share: it sends a NewClassShareMessage built from the comment
 * fields and waits for the answer. On reply type 1 the returned JSON is parsed into a ClassComment
 * for the caller. On type 6 the server's failure text is passed on.
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.asynctask.MAbstractTask;
import net.quatenex.szxy.zjcu.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.zjcu.android.socket.MsgSendUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;

import org.json.JSONObject;

/**
 * 添加评论
 * 
 */
public class AddCommentTask extends MAbstractTask<ClassComment> {
	
	public AddCommentTask( Context context) {
		super(context);
	}
	
	@Override
	protected Result<ClassComment> onHttpRequest(Object... params) {
		// Five positional arguments are expected: share id, reply type, reply user id, reply name,
		// text; the casts run outside the try block.
		String topId = (String) params[0];
		Integer replyType = (Integer) params[1];
		String replyUserId = (String) params[2];
		String replyName = (String) params[3];
		String words = (String) params[4];
		Result<ClassComment> result = null;
		try {
			AbstractMessage responseMessage = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(), new NewClassShareMessage(topId, replyType, replyUserId, replyName, words));
			if (responseMessage != null) {
				if (responseMessage instanceof NewClassShareRespMessage) {
					NewClassShareRespMessage commentRespMessage = (NewClassShareRespMessage) responseMessage;
					switch (commentRespMessage.getType()) {
					case 1:// 评论成功
						// The body is the saved comment as JSON with snake_case keys; a missing
						// required key throws JSONException, which the general handler reports as
						// a server error.
						JSONObject jsonObject = new JSONObject(commentRespMessage.getMessage());
						ClassComment comment = new ClassComment();
						comment.setId(jsonObject.getString("id"));
						comment.setRealName(jsonObject.getString("real_name"));
						comment.setCreationTime(jsonObject.getLong("creation_time"));
						// The reply target is set only when both keys are present, so a plain
						// comment leaves both fields unset.
						if(jsonObject.has("reply_user_id") && jsonObject.has("reply_name")){
							comment.setReplyUserId(jsonObject.getString("reply_user_id"));
							comment.setReplyName(jsonObject.getString("reply_name"));
						}
						comment.setTopId(jsonObject.getString("top_id"));
						comment.setUserId(jsonObject.getString("user_id"));
						comment.setWords(jsonObject.getString("words"));
						result = new Result<ClassComment>(true, null, comment);
						break;
					case 6:// 评论失败
						result = new Result<ClassComment>(false, commentRespMessage.getMessage());
						break;
					// Any other type code leaves result null.
					default:
						result = null;
						break;
					}
				} else {
					result = new Result<ClassComment>(false, "服务器返回数据错误");
				}
			} else {
				result = new Result<ClassComment>(false, "连接服务器失败");
			}
		} catch (TimeoutException e) {
			LogUtils.error(e);
			result = new Result<ClassComment>(false, "请求超时");
		} catch (Exception e) {
			// Any other failure, including a malformed success body, is logged and reported as a
			// server error rather than a request error.
			LogUtils.error("", e);
			result = new Result<ClassComment>(false, "服务器返回错误");
		}
		return result;
	}
}
