/*
 * Sends a praise for one share over the socket link and waits for the reply, then turns it into a
 * Result whose payload is the updated praise list as a string. The share id arrives as the first
 * argument. A type 1 reply has a JSON body that is parsed. A type 3 reply passes the server's
 * failure text through.
 */
package net.quatenex.szxy.zjcu.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.zjcu.android.asynctask.MAbstractTask;
import net.quatenex.szxy.zjcu.android.socket.MsgSendUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

import org.json.JSONObject;

/**
 * 添加点赞
 * 
 */
public class AddClassPraiseTask extends MAbstractTask<String> {

	String topId;

	public AddClassPraiseTask(Context context, boolean showProgress) {
		super(context);

	}

	@Override
	protected Result<String> onHttpRequest(Object... params) {
		// params[0] must be the share id as a String; the topId field is not assigned here.
		String topId = (String) params[0];
		Result<String> result = null;
		try {
			AbstractMessage responseMessage = MsgSendUtils
					.sendBigMessage2WaitResponse(UUIDUtils.createId(), new PraiseMessage(topId));
			if (responseMessage != null) {
				if (responseMessage instanceof PraiseRespMessage) {
					PraiseRespMessage praiseRespMessage = (PraiseRespMessage) responseMessage;
					switch (praiseRespMessage.getType()) {
					case 3:// 点赞失败
						result = new Result<String>(false, null, praiseRespMessage.getMessage());
						break;
					case 1:// 点赞成功
						String praiseList = "";
						// The success body is a JSON object; if it has no "praiseList" key, the
						// Result still succeeds with an empty string as payload.
						JSONObject json = new JSONObject(praiseRespMessage.getMessage());
						if(json.has("praiseList")){
							praiseList = json.getString("praiseList");
						}
						result = new Result<String>(true, null, praiseList);
						break;
					// Any other type code leaves result null, and that null is returned to the
					// caller.
					default:
						result = null;
						break;
					}

				} else {
					result = new Result<String>(false, "服务器返回数据错误");
				}
			} else {
				result = new Result<String>(false, "服务器返回数据错误");
			}
		} catch (TimeoutException e) {
			LogUtils.error(e);
			result = new Result<String>(false, "请求超时");
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<String>(false, "请求异常");
		}
		return result;
	}
}
