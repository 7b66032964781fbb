/*
 * Records which app modules a logged-in user opens and sends those records to the server in
 * batches, through one shared instance that keeps the latest Context for its network check. A call
 * to addMpModuleMining builds a record from the user and module type and stores it through
 * MpModuleMiningDao. It then calls uploadMpModuleMinings, which starts a background thread only
 * once at least five rows are stored. On that thread uploadMpModuleMiningsTask posts the rows as
 * JSON, and the uploaded rows are deleted by id only when the server reports success.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.db.DaoFactory;
import net.quatenex.szxy.zjcu.android.db.MpModuleMiningDao;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.MpModuleMining;
import net.quatenex.szxy.zjcu.android.enums.ModuleType;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;
import net.quatenex.szxy.zjcu.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mp模块挖掘单例类
 */
public class ModuleMiningModel {
    /**
     * Created eagerly when the class loads, so every caller shares this one instance, its context
     * and its DAO.
     */
    private static final ModuleMiningModel instance = new ModuleMiningModel();
    /**
     * Used only by the network check in uploadMpModuleMiningsTask, so it holds whichever Context
     * was passed in most recently.
     */
    private Context context;
    private final MpModuleMiningDao mpModuleMiningDao = DaoFactory.getMpmoduleminingdao();

    // 获取单例操作
    public static ModuleMiningModel instance(Context context) {
        // Compares references, so the stored Context is replaced whenever a caller passes a
        // different object.
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * 收集Mpmoduleaudit模块挖掘数据
     * 
     * @param moduleType
     * @param loginedUser
     */
    public void addMpModuleMining(ModuleType moduleType, LoginedUser loginedUser) {
        // The id, user fields and module id are filled in here; creationTime is read back at
        // upload time and is not set in this method.
        MpModuleMining mpModuleMining = new MpModuleMining();
        mpModuleMining.setId(UUIDUtils.createId());
        mpModuleMining.setUserId(loginedUser.getUserId());
        mpModuleMining.setUsername(loginedUser.getUsername());
        mpModuleMining.setSchoolId(loginedUser.getSchoolId());
        mpModuleMining.setPhone(loginedUser.getPhone());
        mpModuleMining.setOwnerType(loginedUser.getUserType().getValue());
        mpModuleMining.setPlatformType(4);
        mpModuleMining.setName(loginedUser.getName());
        mpModuleMining.setModuleId(String.valueOf(moduleType.getValue()));
        // Storing happens before the upload check, so a new record counts toward the five-row
        // threshold right away.
        mpModuleMiningDao.addMpModuleMiningIfNotExists(mpModuleMining);
        uploadMpModuleMinings(loginedUser);
    }

    public void uploadMpModuleMinings(LoginedUser loginedUser) {
        // Uploads only once the table holds at least five rows: with 4 stored rows nothing
        // happens, and with 5 all of them are read and sent together.
        if (mpModuleMiningDao.queryDataCount() >= 5) {
            // The list is read on the calling thread before the thread starts, so rows added later
            // are not in this batch and survive the delete below.
            final List<MpModuleMining> mList = mpModuleMiningDao.getMpModuleMinings();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Result<String> result = uploadMpModuleMiningsTask(loginedUser, mList);
                    // uploadMpModuleMiningsTask sets the message "true" only when the server
                    // answers success "1", so every failure path leaves the rows stored for a
                    // later attempt.
                    if ("true".equals(result.getMessage())) {
                        List<String> idList = new ArrayList<String>();
                        for (MpModuleMining mpModuleMining : mList) {
                            idList.add(mpModuleMining.getId());
                        }
                        mpModuleMiningDao.deleteMpModuleMiningsById(idList);
                    }
                }
            }.start();
        }
    }

    public void uploadMpModuleMinings2(LoginedUser loginedUser) {
        // Same flow as uploadMpModuleMinings, but it sends any non-empty table, so a single stored
        // row is enough.
        if (mpModuleMiningDao.queryDataCount() > 0) {
            final List<MpModuleMining> mList = mpModuleMiningDao.getMpModuleMinings();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Result<String> result = uploadMpModuleMiningsTask(loginedUser, mList);
                    if ("true".equals(result.getMessage())) {
                        List<String> idList = new ArrayList<String>();
                        for (MpModuleMining mpModuleMining : mList) {
                            idList.add(mpModuleMining.getId());
                        }
                        mpModuleMiningDao.deleteMpModuleMiningsById(idList);
                    }
                }
            }.start();
        }
    }

    /**
     * 上传本地模块挖掘数据
     * 
     * @param loginedUser
     * @param mList
     * @return
     */
    public Result<String> uploadMpModuleMiningsTask(LoginedUser loginedUser, List<MpModuleMining> mList) {
        // An empty list and a missing network both return failure with a null message, and no
        // request is made.
        if (Validators.isEmpty(mList)) {
            return new Result<String>(false, null);
        }
        if (!ContextUtils.hasNetwork(context)) {
            return new Result<String>(false, null);
        }
        JSONArray mpModuleMiningArray = new JSONArray();
        for (MpModuleMining mpModuleMining : mList) {
            JSONObject mObject = new JSONObject();
            // A JSONException is caught per record, so a record that fails to serialize is logged
            // and left out of the array while the rest are still sent.
            try {
                mObject.put("id", mpModuleMining.getId());
                mObject.put("moduleId", mpModuleMining.getModuleId());
                mObject.put("name", mpModuleMining.getName());
                mObject.put("ownerType", mpModuleMining.getOwnerType());
                mObject.put("phone", mpModuleMining.getPhone());
                mObject.put("platformType", mpModuleMining.getPlatformType());
                mObject.put("schoolId", mpModuleMining.getSchoolId());
                mObject.put("userId", mpModuleMining.getUserId());
                mObject.put("username", mpModuleMining.getUsername());
                mObject.put("creationTime", DateUtils.date2StringBySecond(mpModuleMining.getCreationTime()));
                mpModuleMiningArray.put(mObject);
            } catch (JSONException e) {
                LogUtils.error(e);
            }
        }
        String requestURL = null;
        Map<String, String> params = null;
        String data = null;
        params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());
        // The whole batch travels as one form field holding the JSON array text, sent along with
        // the account id.
        params.put("mListStr", mpModuleMiningArray.toString());
        Result<String> resultMap = null;
        // Any exception from building the URL or from the POST ends in the request-exception
        // message, so resultMap is always set when the method returns.
        try {
            requestURL = loginedUser.getWebsiteConfig().getEtohUrl() + "/api/uploadModuleMining.htm";
            data = HttpUtils.requestURLPost(requestURL, params, loginedUser.getAccountId());
            if (StringUtils.isEmpty(data)) {
                resultMap = new Result<String>(false, "连接服务器失败");
            } else {
            	LogUtils.debug(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // success must be the string "1". Any other value returns the server's
                    // message, and a missing key or malformed JSON falls into the catch below.
                    if ("1".equals(jsonObject.getString("success"))) {
                        resultMap = new Result<String>(true, "true");
                    } else {
                        resultMap = new Result<String>(false, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    resultMap = new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            resultMap = new Result<String>(false, "请求异常");
        }

        return resultMap;
    }

}
