/*
 * Wraps the framework's two process-wide memory caches, one for objects and one for bitmaps,
 * behind static helpers. Writes reject empty keys and null values, and the clear methods remove
 * either one key or every entry.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.text.TextUtils;

import com.selmelia.andframe.bigapple.cache.AnCacheUtils;

public abstract class CacheUtils {

	public static Object getObjectFromCache(String key) {
		// A null or empty key and a missing entry both give null, so callers cannot tell the two
		// cases apart.
		if(TextUtils.isEmpty(key)){
			return null;
		}
		return AnCacheUtils.getObjectMemoryCache().get(key);
	}

	public static void setObjectToCache(String key, Object obj) {
		// A null value is dropped rather than stored, so it cannot be used to overwrite or blank
		// out an existing entry.
		if(TextUtils.isEmpty(key) || obj == null){
			return;
		}
		AnCacheUtils.getObjectMemoryCache().put(key, obj);
	}
	
	public static void clearAll(){
		AnCacheUtils.getObjectMemoryCache().removeAll();
		AnCacheUtils.getBitmapMemoryCache().removeAll();
	}
	
	public static void clearObjectMemoryCache(){
		AnCacheUtils.getObjectMemoryCache().removeAll();
	}
	
	public static void clearBitmapMemoryCache(){
		AnCacheUtils.getBitmapMemoryCache().removeAll();
	}
	
	/**
	 * The key is removed from both caches with no empty-key check, unlike the getter and setter.
	 */
	public static void clearAll(String key){
		AnCacheUtils.getObjectMemoryCache().remove(key);
		AnCacheUtils.getBitmapMemoryCache().remove(key);
	}
	
	public static void clearObjectMemoryCache(String key){
		AnCacheUtils.getObjectMemoryCache().remove(key);
	}
	
	public static void clearBitmapMemoryCache(String key){
		AnCacheUtils.getBitmapMemoryCache().remove(key);
	}

}
