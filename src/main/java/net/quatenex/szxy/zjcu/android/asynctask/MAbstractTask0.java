/*
 * Guards every HTTP request of its subclasses with a network check. The constructors register a
 * null-result callback. doHttpRequest returns null at once when ContextUtils reports no network,
 * and otherwise passes the same params to onHttpRequest.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;

import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.util.ContextUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * The app-style twin of {@link MAbstractTask}: checks for a network before any request. Without
 * one the request is not made and the null-result callback shows "没有网络连接".
 */
public abstract class MAbstractTask0 extends AbstractTask {

    public MAbstractTask0(Context context) {
        super(context);
        // Runs after super so the callback is registered once the base task exists; both
        // constructors need this call.
        initTask();
    }

    public MAbstractTask0(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
        initTask();
    }

    private void initTask() {
        setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {

            @Override
            public void resultNullCallback() {
                // The network is checked again when the callback runs, so a null result while a
                // network is present shows no toast here.
                if (!ContextUtils.hasNetwork(context)) {
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        if (!ContextUtils.hasNetwork(context)) {
            return null;
        }
        return onHttpRequest(params);
    }

    protected abstract Result onHttpRequest(Params... params);
}
