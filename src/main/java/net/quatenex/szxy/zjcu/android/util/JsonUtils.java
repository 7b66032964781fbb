/*
 * Reads key from the JSON object as a boxed long. org.json throws JSONException when the key is
 * missing or not numeric.
 */
package net.quatenex.szxy.zjcu.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具
 */
public abstract class JsonUtils {

	/**
	 * key对应的long值
	 */
	public static Long getLang(JSONObject jsonObject, String key) throws JSONException {
		return jsonObject.getLong(key);
	}
}
