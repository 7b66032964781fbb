/*
 * Fetches a list of column entries of a given type from the server over HTTP POST and converts
 * each JSON item into an EduNews. The outcome is wrapped in a Result. Success carries the list.
 * Failure carries a message for a connection error, a server-side failure flag or malformed JSON.
 */
package net.quatenex.szxy.zjcu.android.model.https;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.EduNews;
import net.quatenex.szxy.zjcu.android.entity.WebsiteConfig;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目接口
 * 
 */
public abstract class ColumnModel {

    /**
     * 获取栏目信息
     * 
     * @param websiteConfig
     * @param columnType
     * @param context
     * @return
     */
    public static Result<Object> getColumnListsV3(WebsiteConfig websiteConfig, int columnType, Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // The type number is sent as text, so 3 becomes "3".
        params.put("columnType", columnType + "");
        String responseText = HttpUtils.requestURLPost(websiteConfig.getEtohUrl() + "/column/getColumnListV3.htm", params, null);
        // An empty or null response is treated as a connection failure before any parsing.
        if (StringUtils.isEmpty(responseText)) {
            return new Result<Object>(false, "连接服务器失败");
        }
        Log.d("sxzy", responseText);
        try {
            JSONObject _jsonObject = new JSONObject(responseText);
            // Only the string "1" counts as success; any other value returns the server's own
            // message.
            if (!"1".equals(_jsonObject.getString("success"))) {
                return new Result<Object>(false, _jsonObject.getString("message"));
            }

            List<EduNews> eduNewsList = new ArrayList<EduNews>();

            JSONArray jsonArray = _jsonObject.getJSONArray("columnList");
            int columnSize = jsonArray.length();
            for (int i = 0; i < columnSize; i++) {
                // Items are converted in array order. Only publishTime is optional and falls back
                // to the current time. Every other field is required, and a missing one throws
                // JSONException, which turns the whole call into a failure instead of skipping
                // that item.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                // 获取栏目信息
                eduNewsList.add(new EduNews(jsonObject.getString("id"),
                        jsonObject.has("publishTime") ? DateUtils.string2DateTime(jsonObject.getString("publishTime")) : new Date(),
                        jsonObject.getString("title"), DateUtils.string2DateTime(jsonObject.getString("modifyTime")),
                        jsonObject.getString("pictureUrl"), jsonObject.getString("content"), jsonObject.getString("source"), jsonObject
                                .getString("remark"), jsonObject.getInt("type")));
            }
            return new Result<Object>(true, null, eduNewsList);
        } catch (JSONException e) {
            Log.e("sxzy", "", e);
            return new Result<Object>(false, "服务器返回错误");
        }
    }
}
