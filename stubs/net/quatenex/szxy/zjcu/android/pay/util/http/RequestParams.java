/*
 * Stand-in for the payment client's request parameters (pay.util.http.RequestParams of the
 * payment SDK, not available). Holds the form fields AlipayClient posts to the order URL.
 */
package net.quatenex.szxy.zjcu.android.pay.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}

	/** application/x-www-form-urlencoded body, UTF-8 */
	public String toFormString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
