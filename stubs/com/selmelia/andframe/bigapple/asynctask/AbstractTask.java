// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

/**
 * Base task: doHttpRequest runs off the UI thread and returns a Result; on the UI thread a null
 * result goes to the null callback, otherwise isSuccess picks the success or the fail callback.
 * Exceptions from doHttpRequest are not caught.
 */
public abstract class AbstractTask<T> extends AsyncTask<Object, Integer, Result<T>> {

    protected final Context context;
    private ProgressDialog progressDialog;
    private boolean isShowProgressDialog = true;

    private AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback;
    private AsyncTaskFailCallback<T> asyncTaskFailCallback;
    private AsyncTaskResultNullCallback asyncTaskResultNullCallback;

    public AbstractTask(Context context) {
        super();
        this.context = context;
    }

    public AbstractTask(Context context, boolean isShowProgressDialog) {
        super();
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    protected abstract Result<T> doHttpRequest(Object... params);

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在获取信息...");
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }
    }

    @Override
    protected Result<T> doInBackground(Object... params) {
        return doHttpRequest(params);
    }

    @Override
    protected void onPostExecute(Result<T> result) {
        if (isShowProgressDialog) {
            progressDialog.dismiss();
        }

        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
            return;
        }

        if (result.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(result);
                return;
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(result);
            return;
        }

        // No callback for this outcome: a visible task tells the user its message.
        if (isShowProgressDialog && result.getMessage() != null) {
            ToastUtils.displayTextShort(context, result.getMessage());
        }
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback<T> asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback<T> asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }
}
