/*
 * Receives the server Result when an asynchronous call succeeds.
 */
package net.quatenex.szxy.zjcu.android.interfaces;

import net.quatenex.szxy.zjcu.android.entity.Result;

/**
 * 成功异步回调
 */
public interface AsyncTaskSuccessCallback {
	void successCallback(Result result);
}
