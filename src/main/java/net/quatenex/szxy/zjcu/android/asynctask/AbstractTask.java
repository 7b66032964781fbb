/*
 * Runs one network call in the background and turns its outcome into UI feedback. Subclasses
 * supply doHttpRequest. onPreExecute may show a progress dialog first. onPostExecute, back on the
 * main thread, picks one route: a null result goes to the result-null callback, a successful
 * Result to the success callback, and a failed one to the fail callback. Callbacks are optional
 * and are only read in onPostExecute, so set them before execute.
 */
package net.quatenex.szxy.zjcu.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskResultNullCallback;

import net.quatenex.szxy.zjcu.android.entity.Params;
import net.quatenex.szxy.zjcu.android.entity.Result;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.zjcu.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zjcu.android.util.LogUtils;
import net.quatenex.szxy.zjcu.android.util.ToastUtils;

/**
 * 异步任务基类，doHttpRequest返回的是Result，通过isSuccess判断是否成功，结果由两个回调函数处理：successCallback和
 * failCallback。
 */
public abstract class AbstractTask extends AsyncTask<Params, Integer, Result> {

    protected final Context context;
    private ProgressDialog progressDialog;
    /**
     * Defaults to true. It also decides whether a missing success or fail callback falls back to a
     * toast, so a quiet task with no callbacks gives no feedback at all.
     */
    private boolean isShowProgressDialog = true;

    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;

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

    protected abstract Result doHttpRequest(Params... params);

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            // The dialog is built once per task and reused. Because it is cancelable, the user can
            // close it, but this code does not cancel the task.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("正在获取信息...");
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        // Any exception from doHttpRequest, such as a bad params cast or a failed HTTP call, is
        // logged and turned into null, so onPostExecute handles it as the result-null case.
        Result r;
        try {
            r = doHttpRequest(params);
        } catch (Exception e) {
            LogUtils.error("CallPhoneTask获取数据异常：" + e);
            r = null;
        }

        return r;
    }

    @Override
    protected void onPostExecute(Result result) {
        // This branch returns early, so it has to dismiss the dialog itself.
        if (result == null) {
            if (asyncTaskResultNullCallback != null) {
                asyncTaskResultNullCallback.resultNullCallback();
            }
            if (isShowProgressDialog) {
                progressDialog.dismiss();
            }
            return;
        }

        // 调用回调方法
        if (result.isSuccess()) {
            // A set callback replaces the toast entirely, so the callback must show the message if
            // the user should see it.
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(result);
            } else {
                if (isShowProgressDialog) {
                    ToastUtils.displayTextShort(context, result.getMessage());
                }
            }
        } else {
            if (asyncTaskFailCallback != null) {
                asyncTaskFailCallback.failCallback(result);
            } else {
                if (isShowProgressDialog) {
                    ToastUtils.displayTextShort(context, result.getMessage());
                }
            }
        }

        // The dialog is dismissed only after the callback has run.
        if (isShowProgressDialog) {
            progressDialog.dismiss();
        }
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskResultNullCallback(AsyncTaskResultNullCallback asyncTaskResultNullCallback) {
        this.asyncTaskResultNullCallback = asyncTaskResultNullCallback;
    }

}
