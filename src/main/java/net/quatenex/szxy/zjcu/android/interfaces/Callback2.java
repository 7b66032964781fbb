/*
 * Hook run before or after an operation, with variable arguments.
 */
package net.quatenex.szxy.zjcu.android.interfaces;

/**
 * 
 * 一般回调,执行之前或之后，带参数
 */
public interface Callback2 {
	void callback(Object... objects);
}
