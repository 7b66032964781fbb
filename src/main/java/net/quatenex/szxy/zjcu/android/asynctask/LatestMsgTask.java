/*
 * Fetches the latest messages for the logged-in account and converts the JSON reply into a Result.
 * doHttpRequest posts the account id, checks the string success flag, and either maps
 * objectMsgList entries to MessageDto objects or returns the server's message as a failure.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.MessageDto;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestMsgTask extends AbstractTask{

    public LatestMsgTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // Only the first Params is read, and its object must be a LoginedUser; this line sits
        // outside the try, so a bad argument throws instead of yielding a failed Result.
        final LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Result result = null;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getLatestMsg.htm";
            String response = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getAccountId());

            // An empty reply counts as a connection failure and is never parsed.
            if(StringUtils.isEmpty(response)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug(response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The flag must equal the string "1"; "0" or any other value takes the failure
                    // branch, which reports the reply's message field.
                    boolean success = "1".equals(object.getString("success"));

                    if(success) {
                        List<MessageDto> list = new ArrayList<MessageDto>();
                        JSONArray jsonArray = object.getJSONArray("objectMsgList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            MessageDto message = new MessageDto();
                            // type and unReadMsgCount are read as strings and converted with
                            // Integer.valueOf; a value such as "abc" throws NumberFormatException,
                            // which skips the JSON catch and lands in the outer one.
                            message.setMsgType(Integer.valueOf(json.getString("type")));
                            message.setSendTime(json.getString("sendTime"));
                            message.setRealContent(json.getString("content"));
                            message.setSenderName(json.getString("senderNameDesc"));
                            message.setReceiverName(json.getString("receiverNameDesc"));
                            message.setUnReadMsgCount(Integer.valueOf(json.getString("unReadMsgCount")));
                            list.add(message);
                        }
                        result = new Result(true, null, list);
                    } else if (!success) {
                        result = new Result(false, object.getString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or any missing key, including message in a failure reply,
                    // ends here.
                    LogUtils.error(e);
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result(false, "请求异常");
        }

        return result;
    }
}
