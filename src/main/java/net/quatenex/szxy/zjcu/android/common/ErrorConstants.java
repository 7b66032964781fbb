package net.quatenex.szxy.zjcu.android.common;

/**
 * 错误常量
 */
public abstract class ErrorConstants {
	
	/** 请求错误*/
	public static final String REQUEST_ERROR = "连接服务器失败";
	
	/** 请求数据错误 */
	public static final String REQUEST_DATA_ERROR = "服务器返回数据错误";
	
	/** 请求异常 */
	public static final String REQUEST_EXCEPTION = "请求异常";
	
	/** 请求超时*/
	public static final String REQUEST_TIMEOUT = "请求超时";
}
