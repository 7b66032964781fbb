/*
 * Loads the column list of a given type for the logged-in user through
 * ColumnModel.getColumnListsV3. It runs on MAbstractTask and returns the bigapple Result.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.model.https.ColumnModel;

public class ColumnListTask extends MAbstractTask<Object> {

    private final Context context;
    private final int columnType;

    public ColumnListTask(Context context, int columnType) {
        super(context);
        this.context = context;
        this.columnType = columnType;
    }

    @Override
    protected Result<Object> onHttpRequest(Object... params) {
        // 获取登录用户
        LoginedUser user = (LoginedUser) params[0];

        return ColumnModel.getColumnListsV3(user.getWebsiteConfig(), columnType, context);
    }

}
