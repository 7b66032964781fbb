// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory caches: one for objects (unbounded) and one for bitmaps (bounded by bytes;
 * AnBitmapUtils keeps its decoded images there).
 */
public abstract class AnCacheUtils {

    private static final MemoryCache<Object> OBJECT_CACHE = new MemoryCache<Object>(Integer.MAX_VALUE);

    private static final MemoryCache<Bitmap> BITMAP_CACHE = new MemoryCache<Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount());
        }
    };

    public static MemoryCache<Object> getObjectMemoryCache() {
        return OBJECT_CACHE;
    }

    public static MemoryCache<Bitmap> getBitmapMemoryCache() {
        return BITMAP_CACHE;
    }

    /**
     * A least-recently-used memory cache keyed by string (get, put and remove come from LruCache).
     */
    public static class MemoryCache<V> extends LruCache<String, V> {

        public MemoryCache(int maxSize) {
            super(maxSize);
        }

        public void removeAll() {
            evictAll();
        }
    }
}
