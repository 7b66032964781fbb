/*
 * Background task that loads account details for several account ids by delegating to the batch
 * query in UserInfoHttpsModel.
 */
package net.quatenex.szxy.zjcu.android.model.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;

import net.quatenex.szxy.zjcu.android.entity.Account;
import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.model.https.UserInfoHttpsModel;

/**
 * 根据accountId数组获取账号信息
 *
 */
public class GetUserAccountInfosByAccountIdsTask extends AbstractTask<ArrayList<Account>> {

    public GetUserAccountInfosByAccountIdsTask(Context context) {
        super(context);
    }

    public GetUserAccountInfosByAccountIdsTask(Context context, boolean cancelAble) {
        super(context, cancelAble);
    }

    @Override
    protected Result<ArrayList<Account>> doHttpRequest(Object... args) {
        // Callers must pass the logged-in user first and a String array of ids second. Other types
        // fail the casts, and the array is forwarded directly as the varargs.
        return UserInfoHttpsModel.queryAccountsByAccountIds((LoginedUser)args[0], (String[])args[1]);
    }
}
