/*
 * Wraps the framework's HTTP helpers. The requestURL overloads fill in UTF-8 and 12000 connect and
 * read timeouts and return the response as a String. uploadFile posts multipart parameters and
 * reports its outcome only through a callback. The signed variants add a "securyKey" entry,
 * computed by SecurityUtils from the parameters and a secret, to the caller's own map before
 * sending, so that map is changed in place.
 */
package net.quatenex.szxy.zjcu.android.util;

import com.selmelia.andframe.bigapple.http.AnHttpUtils;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.http.client.RequestParams;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP工具类
 */

public abstract class HttpUtils {

    private static final String DEFAULT_ENCODE = "utf-8";
	private static final int DEFAULT_CONNECTION_TIMEOUT = 12000;
	private static final int DEFAULT_READ_TIMEOUT = 12000;

	/** 通过URL请求内容 **/
	public static String requestURL(String urlPath) throws IOException {
		return requestURL(urlPath, DEFAULT_ENCODE, DEFAULT_CONNECTION_TIMEOUT,DEFAULT_READ_TIMEOUT);
	}
	
	/** 通过URL请求内容 **/
	public static String requestURL(String urlPath ,int connectTimeout,int readTimeout) throws IOException {
		LogUtils.debug(urlPath);
		return requestURL(urlPath, DEFAULT_ENCODE, connectTimeout, readTimeout);
	}
	

	/** 通过URL请求内容 **/
	public static String requestURL(String urlSrc, String charset , int connectTimeout,int readTimeout)
			throws IOException {
		LogUtils.debug(urlSrc);
		return com.selmelia.andframe.bigapple.utils.HttpUtils.requestURL(urlSrc, charset, connectTimeout, readTimeout);
	}

	/**
	 * 发送请求构造加密key
	 * 
	 * @param url
	 * @param paramMap
	 *            参数
	 * @param gatewatSecureyKey
	 *            密钥
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String requestURLPost(String url, Map paramMap,
			String gatewatSecureyKey) {
		LogUtils.debug(url+paramMap.toString());
		// The arguments are evaluated before put, so the key covers only the entries already in
		// the map. Passing in a map reused from an earlier call would include that call's
		// securyKey in the new computation.
		paramMap.put("securyKey",
				SecurityUtils.getHttpParamsSecuryKey(paramMap, gatewatSecureyKey));

		return com.selmelia.andframe.bigapple.utils.HttpUtils.requestURLPost(url, paramMap);
	}

	/**
	 * 发送请求构造加密key
	 * 
	 * @param urlPath
	 * @param paramMap
	 *            参数
	 * @param gatewatSecureyKey
	 *            密钥
	 * @return
	 * @throws IOException
	 */
	public static String requestURL(String urlPath, Map<String, String> paramMap,
			String gatewatSecureyKey) throws IOException {
		paramMap.put("securyKey",
				SecurityUtils.getHttpParamsSecuryKey(paramMap, gatewatSecureyKey));
		StringBuilder paramUrl = new StringBuilder();
		Iterator<Map.Entry<String, String>> it = paramMap.entrySet().iterator();
		Map.Entry<String, String> entry ;
		while (it.hasNext()) {
			entry = it.next();
			// Keys and values are appended URL-encoded, in the map's iteration order.
			paramUrl.append(URLEncoder.encode(String.valueOf(entry.getKey()), DEFAULT_ENCODE)).append("=")
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), DEFAULT_ENCODE))
					.append("&");
		}
		// The map always holds at least securyKey at this point, so this branch always runs. For
		// example, "a=1&b=x+y&" becomes "a=1&b=x+y".
		if (!paramMap.isEmpty()) {//删除最后&号
			paramUrl.deleteCharAt(paramUrl.length() - 1);
		}
		
		// Goes through the two-argument overload, so the default timeouts apply. If urlPath
		// already contains "?", a second one is appended.
		return requestURL(urlPath + "?" + paramUrl.toString(), DEFAULT_ENCODE);
	}

	/** 通过URL请求内容 **/
	public static String requestURL(String urlSrc, String charset) throws IOException {
		return requestURL(urlSrc, charset, DEFAULT_CONNECTION_TIMEOUT,DEFAULT_READ_TIMEOUT);
	}

	/**
	 * 支持文件上传的http请求
	 * 
	 * @param url
	 * @param paramMap
	 * @param gatewatSecureyKey
	 * @param fileMap
	 * @param requestCallBack
	 */
	public static void uploadFile(String url, Map<String, String> paramMap, String gatewatSecureyKey,
			Map<String, File> fileMap, RequestCallBack<String> requestCallBack) {
	    // Unlike the other signed methods, a null or empty secret skips signing, and the
	    // parameters are sent without securyKey.
	    if(!Validators.isEmpty(gatewatSecureyKey)){
	        paramMap.put("securyKey",SecurityUtils.getHttpParamsSecuryKey(paramMap, gatewatSecureyKey));
	    }
		
		RequestParams requestParams = new RequestParams();
		
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		
		for (Map.Entry<String, File> entry : fileMap.entrySet()) {
			try {
				requestParams.put(entry.getKey(), entry.getValue());
			} catch (Exception e) {
				LogUtils.error(e);
				// A file that cannot be attached reports failure with code -1 and returns before
				// any request is made.
				requestCallBack.onFailure(e, -1, "文件未找到");
				return;
			}
		}
		
		LogUtils.debug(requestParams.toString());
		AnHttpUtils anHttpUtils = new AnHttpUtils();
		// A new AnHttpUtils is created for each upload; uploadFile returns nothing, so its result
		// reaches the caller only through requestCallBack.
		anHttpUtils.post(url, requestParams, requestCallBack);
	}

	/** 通过URL请求内容 **/
	public static String requestURLGet(String urlSrc, int connectTimeout,int readTimeout)
			throws IOException {
		LogUtils.debug(urlSrc);
		// Behaves the same as the three-argument requestURL: it logs the URL and delegates with
		// UTF-8 and the given timeouts.
		return com.selmelia.andframe.bigapple.utils.HttpUtils.requestURL(urlSrc, DEFAULT_ENCODE, connectTimeout, readTimeout);
	}
}
