// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * Called on the UI thread with a failed task result.
 */
public interface AsyncTaskFailCallback<T> {
    void failCallback(Result<T> result);
}
