// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.asynctask.callback;

/**
 * Called on the UI thread when a task's request returned no result at all.
 */
public interface AsyncTaskResultNullCallback {
    void resultNullCallback();
}
