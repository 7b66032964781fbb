/*
 * Looks up the account for the logged-in user, leaving the whole request and the handling of the
 * reply to UserHttpModel.getAccountByUserId.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import net.quatenex.szxy.zjcu.android.entity.LoginedUser;
import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.model.UserHttpModel;

public class SendSmsTask extends AbstractTask {

    public SendSmsTask(Context context) {
        super(context);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The first Params must wrap a LoginedUser.
        final LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        return UserHttpModel.getAccountByUserId(loginedUser);
    }
}
