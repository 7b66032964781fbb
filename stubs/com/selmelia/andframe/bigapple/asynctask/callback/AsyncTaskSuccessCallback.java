// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * Called on the UI thread with a successful task result.
 */
public interface AsyncTaskSuccessCallback<T> {
    void successCallback(Result<T> result);
}
