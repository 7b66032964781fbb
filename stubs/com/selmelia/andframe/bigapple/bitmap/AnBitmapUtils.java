// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.bitmap;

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
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.cache.AnCacheUtils;
import com.selmelia.andframe.bigapple.utils.HttpUtils;
import com.selmelia.andframe.bigapple.utils.log.LogUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images from http(s) URLs or local file paths into ImageViews on background threads.
 * Decoded bitmaps go to the memory cache of AnCacheUtils, downloads to a disk cache under the app's
 * cache directory that expires after the configured time. Results reach the view on the UI thread,
 * through the config's ImageLoadCallBack (else the default config's, else by setting the bitmap),
 * and only if the view was not given another image meanwhile.
 */
public class AnBitmapUtils {

    /** Logs every failed load when true. */
    public boolean DUBEG;

    private final Context context;
    private final File diskCacheDir;
    private final GlobalConfig globalConfig = new GlobalConfig();
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> pendingViews = new WeakHashMap<ImageView, String>();
    private ExecutorService executor;

    public AnBitmapUtils(Context context) {
        this.context = context;
        this.diskCacheDir = new File(context.getCacheDir(), "bigapple_bitmap");
    }

    public BitmapDisplayConfig getDefaultDisplayConfig() {
        return defaultDisplayConfig;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public void display(ImageView imageView, String url) {
        display(imageView, url, defaultDisplayConfig);
    }

    public void display(final ImageView imageView, final String url, BitmapDisplayConfig config) {
        final BitmapDisplayConfig displayConfig = config == null ? defaultDisplayConfig : config;
        final String key = cacheKey(url, displayConfig);
        pendingViews.put(imageView, key);
        if (url == null || url.length() == 0) {
            deliver(imageView, key, null, displayConfig);
            return;
        }
        Bitmap cached = globalConfig.memoryCacheEnabled ? AnCacheUtils.getBitmapMemoryCache().get(key) : null;
        if (cached != null) {
            deliver(imageView, key, cached, displayConfig);
            return;
        }
        if (displayConfig.getLoadingBitmap() != null) {
            imageView.setImageBitmap(displayConfig.getLoadingBitmap());
        }
        getExecutor().execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = load(url, displayConfig);
                if (bitmap != null && globalConfig.memoryCacheEnabled) {
                    AnCacheUtils.getBitmapMemoryCache().put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        deliver(imageView, key, bitmap, displayConfig);
                    }
                });
            }
        });
    }

    /**
     * With a null config, any cached size of the uri is returned.
     */
    public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config) {
        if (uri == null) {
            return null;
        }
        if (config != null) {
            return AnCacheUtils.getBitmapMemoryCache().get(cacheKey(uri, config));
        }
        for (Map.Entry<String, Bitmap> entry : AnCacheUtils.getBitmapMemoryCache().snapshot().entrySet()) {
            if (entry.getKey().startsWith(uri + "#")) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Removes every cached copy of the uri (memory and disk), then tells the listener on the UI
     * thread how many were removed.
     */
    public void clearCache(String uri, final AfterClearCacheListener listener) {
        int removed = 0;
        if (uri != null) {
            for (String key : AnCacheUtils.getBitmapMemoryCache().snapshot().keySet()) {
                if (key.startsWith(uri + "#") && AnCacheUtils.getBitmapMemoryCache().remove(key) != null) {
                    removed++;
                }
            }
            if (new File(diskCacheDir, md5(uri)).delete()) {
                removed++;
            }
        }
        if (listener != null) {
            final int removedCount = removed;
            mainHandler.post(new Runnable() {
                public void run() {
                    listener.afterClearCache(removedCount);
                }
            });
        }
    }

    public void clearCache() {
        AnCacheUtils.getBitmapMemoryCache().removeAll();
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void deliver(ImageView imageView, String key, Bitmap bitmap, BitmapDisplayConfig config) {
        if (!key.equals(pendingViews.get(imageView))) {
            return; // the view shows another image by now
        }
        pendingViews.remove(imageView);
        ImageLoadCallBack callBack = config.getImageLoadCallBack() != null ? config.getImageLoadCallBack()
                : defaultDisplayConfig.getImageLoadCallBack();
        if (bitmap != null) {
            if (callBack != null) {
                callBack.loadCompleted(imageView, bitmap, config);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else if (callBack != null) {
            callBack.loadFailed(imageView, config);
        } else if (config.getLoadFailedBitmap() != null) {
            imageView.setImageBitmap(config.getLoadFailedBitmap());
        }
    }

    private Bitmap load(String url, BitmapDisplayConfig config) {
        try {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return decode(new File(url.startsWith("file://") ? url.substring(7) : url), config);
            }
            File file = new File(diskCacheDir, md5(url));
            boolean fresh = globalConfig.diskCacheEnabled && file.isFile()
                    && System.currentTimeMillis() - file.lastModified() < globalConfig.defaultCacheExpiry;
            if (!fresh) {
                File download = new File(diskCacheDir, md5(url) + "." + Thread.currentThread().getId() + ".tmp");
                HttpUtils.downloadURLToFile(url, download);
                if (!globalConfig.diskCacheEnabled) {
                    Bitmap bitmap = decode(download, config);
                    download.delete();
                    return bitmap;
                }
                file.delete();
                download.renameTo(file);
            }
            return decode(file, config);
        } catch (Exception e) {
            if (DUBEG) {
                LogUtils.e("Image load failed: " + url, e);
            }
            return null;
        }
    }

    private Bitmap decode(File file, BitmapDisplayConfig config) {
        if (!file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (!config.isShowOriginal()) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int maxWidth = config.getBitmapMaxWidth() > 0 ? config.getBitmapMaxWidth() : dm.widthPixels;
            int maxHeight = config.getBitmapMaxHeight() > 0 ? config.getBitmapMaxHeight() : dm.heightPixels;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            int sampleSize = 1;
            while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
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

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(globalConfig.threadPoolSize, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "AnBitmapUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /**
     * Cache and thread settings; they apply to loads started after they are set.
     */
    public static class GlobalConfig {
        private long defaultCacheExpiry = 7L * 24 * 60 * 60 * 1000;
        private boolean memoryCacheEnabled = true;
        private boolean diskCacheEnabled = true;
        private int threadPoolSize = 3;

        /** Disk cache entries older than this many milliseconds are downloaded again. */
        public void setDefaultCacheExpiry(long defaultCacheExpiry) {
            this.defaultCacheExpiry = defaultCacheExpiry;
        }

        /** Bytes the memory cache may hold. */
        public void setMemoryCacheSize(int memoryCacheSize) {
            AnCacheUtils.getBitmapMemoryCache().resize(memoryCacheSize);
        }

        /** Memory cache size as a share of the memory available to the process. */
        public void setMemCacheSizePercent(float percent) {
            AnCacheUtils.getBitmapMemoryCache().resize((int) (Runtime.getRuntime().maxMemory() * percent));
        }

        public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
            this.memoryCacheEnabled = memoryCacheEnabled;
        }

        public void setDiskCacheEnabled(boolean diskCacheEnabled) {
            this.diskCacheEnabled = diskCacheEnabled;
        }

        public void setThreadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
        }
    }
}
