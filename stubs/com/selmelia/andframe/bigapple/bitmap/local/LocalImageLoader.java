// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.bitmap.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads local image files into ImageViews on a background thread, down-sampled as the
 * BitmapDisplayConfig says, and keeps them in this instance's memory cache, each entry held by a
 * CacheBean from makeCacheBean(). Results reach the view on the UI thread, through the config's
 * ImageLoadCallBack when it has one, and only if the view was not given another image meanwhile.
 */
public abstract class LocalImageLoader {

    private final Context context;
    private final LocalImageLoaderConfig localImageLoaderConfig = new LocalImageLoaderConfig();
    private final LruCache<String, CacheBean> memoryCache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LocalImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });

    public LocalImageLoader(Context context) {
        this.context = context;
        this.memoryCache = new LruCache<String, CacheBean>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, CacheBean value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
            }
        };
    }

    protected abstract CacheBean makeCacheBean();

    public LocalImageLoaderConfig getLocalImageLoaderConfig() {
        return localImageLoaderConfig;
    }

    public Bitmap getBitmapFromCache(String url, BitmapDisplayConfig config) {
        CacheBean cacheBean = memoryCache.get(cacheKey(url, config));
        return cacheBean == null ? null : cacheBean.getBitmap();
    }

    public void display(final ImageView imageView, final String url, final BitmapDisplayConfig config) {
        final String key = cacheKey(url, config);
        pendingViews.put(imageView, key);
        Bitmap cached = getBitmapFromCache(url, config);
        if (cached != null || url == null || url.length() == 0) {
            deliver(imageView, key, cached, config);
            return;
        }
        if (config.getLoadingBitmap() != null) {
            imageView.setImageBitmap(config.getLoadingBitmap());
        }
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = decode(url.startsWith("file://") ? url.substring(7) : url, config);
                if (bitmap != null) {
                    CacheBean cacheBean = makeCacheBean();
                    cacheBean.setBitmap(bitmap);
                    memoryCache.put(key, cacheBean);
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        deliver(imageView, key, bitmap, config);
                    }
                });
            }
        });
    }

    private void deliver(ImageView imageView, String key, Bitmap bitmap, BitmapDisplayConfig config) {
        if (!key.equals(pendingViews.get(imageView))) {
            return; // the view shows another image by now
        }
        pendingViews.remove(imageView);
        if (config.getImageLoadCallBack() != null) {
            if (bitmap != null) {
                config.getImageLoadCallBack().loadCompleted(imageView, bitmap, config);
            } else {
                config.getImageLoadCallBack().loadFailed(imageView, config);
            }
        } else if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (config.getLoadFailedBitmap() != null) {
            imageView.setImageBitmap(config.getLoadFailedBitmap());
        }
    }

    private Bitmap decode(String path, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!config.isShowOriginal()) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int maxWidth = config.getBitmapMaxWidth() > 0 ? config.getBitmapMaxWidth() : dm.widthPixels;
            int maxHeight = config.getBitmapMaxHeight() > 0 ? config.getBitmapMaxHeight() : dm.heightPixels;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || config.getRoundPx() <= 0) {
            return bitmap;
        }
        Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(config.getRoundPx(), Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return rounded;
    }

    private static String cacheKey(String url, BitmapDisplayConfig config) {
        String size = config.isShowOriginal() ? "original" : config.getBitmapMaxWidth() + "x" + config.getBitmapMaxHeight();
        return url + "#" + size + "#" + config.getRoundPx();
    }

    /**
     * Settings of this loader's memory cache.
     */
    public class LocalImageLoaderConfig {

        /** Memory cache size as a share of the memory available to the process. */
        public void setMemCacheSizePercent(float percent) {
            memoryCache.resize((int) (Runtime.getRuntime().maxMemory() * percent));
        }
    }
}
