// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.http.client;

/**
 * Result of an AnHttpUtils request, delivered on the UI thread.
 */
public interface RequestCallBack<T> {
    void onSuccess(T t);

    /**
     * errorNo is the HTTP status of a refused request, or -1 when no response was received.
     */
    void onFailure(Throwable t, int errorNo, String msg);
}
