/*
 * Base for tasks that should skip the request when the device has no network. Both constructors
 * call initTask, which sets a cancelable progress dialog and a null-result callback that shows a
 * short toast if there is still no network; doHttpRequest returns null when offline and otherwise
 * delegates to the subclass's onHttpRequest.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

public abstract class MAbstractTask<T> extends AbstractTask<T> {

    public MAbstractTask(Context context) {
        super(context);
        initTask();
    }

    public MAbstractTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
        initTask();
    }

    private void initTask() {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(true);
        setProgressDialog(progressDialog);

        setAsyncTaskResultNullCallback(new AsyncTaskResultNullCallback() {

            @Override
            public void resultNullCallback() {
                if (!ContextUtils.hasNetwork(context)){
                    ToastUtils.displayTextShort(context, "没有网络连接");
                }
            }
        });
    }

    @Override
    protected Result<T> doHttpRequest(Object... params) {
        // Returning null here, not a failure Result, means onHttpRequest never runs offline.
        if(!ContextUtils.hasNetwork(context)) {
            return null;
        }
        return onHttpRequest(params);
    }

    /**
     * Subclasses send the actual request here; it is called only when a network is available.
     */
    protected abstract Result<T> onHttpRequest(Object... params);
}
