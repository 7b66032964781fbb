/*
 * Pages through exam scores for the logged-in account, like the full-score listing but against
 * checkMore. It also tests success rather than error. The caller's list supplies the examId of its
 * last entry as the request cursor and receives each parsed page. The Result's object holds only
 * that page as a list of exam maps, each with examId, examName, startTime and a subjectList of
 * per-subject maps.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckExamScoreTask extends AbstractTask {

    /**
     * Shared with the caller and written from the background thread. Null means the request has no
     * cursor and nothing is accumulated.
     */
    private final List<HashMap<String, Object>> myExamMapList;

    public CheckExamScoreTask(Context context, Boolean isShowProgressDialog, List<HashMap<String, Object>> myExamMapList) {
        super(context, isShowProgressDialog);
        this.myExamMapList = myExamMapList;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("accountId", loginedUser.getAccountId());
        if (myExamMapList != null && !myExamMapList.isEmpty()) {
            // The cast assumes the stored examId is a String. The request carries only the last
            // exam's id, not the whole list.
            requestMap.put("examId", (String) myExamMapList.get(myExamMapList.size() - 1).get("examId"));
        }

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/examScore/checkMore.htm";
        // A thrown HTTP error skips this method's handling and becomes a null result in
        // AbstractTask.
        String strResult = HttpUtils.requestURLPost(url, requestMap, loginedUser.getAccountId());

        if (StringUtils.isEmpty(strResult)) {
            return new Result(false, "返回信息错误");
        }

        LogUtils.debug(strResult);

        try {
            JSONObject object = new JSONObject(strResult);

            // Only an explicit "0" is a failure. Any other value, such as "1" or an empty string,
            // goes on to parsing, and a missing success key throws JSONException.
            if ("0".equals(object.getString("success"))) {
                return new Result(false, "返回信息错误");
            }

            List<HashMap<String, Object>> myExamMapList = new ArrayList<HashMap<String, Object>>();// 数据格式为--考试编号（examId），考试名称（examName），考试时间（startTime），考试科目列表（subjectList）

            // An absent or JSON-null resultList gives a successful, empty page.
            if (object.isNull("resultList")) {
                return new Result(true, null, myExamMapList);
            }
            JSONArray resultList = object.getJSONArray("resultList");
            if (resultList != null) {
                for (int i = 0; i < resultList.length(); i++) {
                    JSONObject examObject = resultList.getJSONObject(i);
                    // A missing objectList or subject field throws and discards the page, so a
                    // partly parsed page never reaches the shared list.
                    JSONArray objectList = examObject.getJSONArray("objectList");

                    HashMap<String, Object> examMap = new HashMap<String, Object>();
                    List<HashMap<String, Object>> subjectList = new ArrayList<HashMap<String, Object>>();// 数据结构为--subjectName,score,avgScore,examScoreType

                    for (int j = 0; j < objectList.length(); j++) {
                        JSONObject objectObject = objectList.getJSONObject(j);
                        HashMap<String, Object> subjectMap = new HashMap<String, Object>();
                        subjectMap.put("subjectName", objectObject.getString("subjectName"));
                        subjectMap.put("score", objectObject.getString("score"));
                        subjectMap.put("avgScore", objectObject.getString("avgScore"));
                        subjectMap.put("examScoreType", objectObject.getString("examScoreType"));
                        subjectList.add(subjectMap);
                    }

                    // get keeps examId's raw JSON type, while the other exam fields are read as
                    // strings.
                    examMap.put("examId", examObject.get("examId"));
                    examMap.put("examName", examObject.getString("examName"));
                    examMap.put("startTime", examObject.getString("startTime"));
                    examMap.put("subjectList", subjectList);
                    myExamMapList.add(examMap);
                }

                // The field is named through this because the local page list shadows it.
                if (this.myExamMapList != null) {
                    this.myExamMapList.addAll(myExamMapList);
                }
            }

            return new Result(true, null, myExamMapList);
        } catch (JSONException e) {
            LogUtils.error("", e);
            return new Result(false, "服务器返回错误");
        }
    }
}
