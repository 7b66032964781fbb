/*
 * Receives the server Result when a network call fails.
 */
package net.quatenex.szxy.zjcu.android.interfaces;

import net.quatenex.szxy.zjcu.android.entity.Result;

/**
 * 服务端网络调用失败返回时回调
 */
public interface AsyncTaskFailCallback {
	void failCallback(Result result);
}
