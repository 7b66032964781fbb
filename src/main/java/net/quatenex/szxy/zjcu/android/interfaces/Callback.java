/*
 * No-argument hook run before or after some operation.
 */
package net.quatenex.szxy.zjcu.android.interfaces;

/**
 * 一般回调,执行之前或之后，不带参数
 */
public interface Callback {
	void callback();
}
