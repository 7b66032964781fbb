/*
 * Uploads one ElecGrow record, passed as params[0], as a form post. The LoginedUser given to the
 * constructor is used only for the base URL. The account id sent and passed to the HTTP call comes
 * from the record itself.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.zjcu.android.entity.ElecGrow;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.DateUtils;
import net.quatenex.szxy.zjcu.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;

public class AddElecGrowTask extends AbstractTask {

    private LoginedUser loginedUser;

    public AddElecGrowTask(Context context, LoginedUser loginedUser) {
        // The progress dialog is turned off, so unless callbacks are set, AbstractTask shows
        // nothing for this task.
        super(context, false);
        this.loginedUser = loginedUser;
    }

    @Override
    protected Result doHttpRequest(Params... params) {

        ElecGrow elecGrow = (ElecGrow) params[0].getObject();

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("id", elecGrow.getId());
        requestMap.put("accountId", elecGrow.getAccountId());
        // The creation time is sent as text formatted by DateUtils.date2StringBySecond. The
        // numeric type becomes a string by concatenation.
        requestMap.put("creation_time", DateUtils.date2StringBySecond(elecGrow.getCreationTime()));
        requestMap.put("type", elecGrow.getType() + "");
        requestMap.put("content", elecGrow.getContent());
        requestMap.put("teacherId", elecGrow.getTeacherId());

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/extend/addElecGrow.htm";
        String strResult = HttpUtils.requestURLPost(url, requestMap, elecGrow.getAccountId());

        // An empty or null response is the only case reported here as a failed Result.
        if (StringUtils.isEmpty(strResult)) {
            return new Result(false, "返回信息错误");
        }

        return null;
    }
}
