/*
 * Keeps one process-wide LocalImageLoader, built by init, and routes every lookup and display call
 * through it. The static methods read that field without a check, so init must run before any of
 * them. The display variants differ only in which BitmapDisplayConfig they pass, and the album
 * variant picks its key from the two strings it gets.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.local.CacheBean;
import com.selmelia.andframe.bigapple.bitmap.local.LocalImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

public abstract class LocalImageLoaderFace {
    private static LocalImageLoader instance;

    /**
     * Synchronized so two concurrent calls cannot interleave building and configuring the loader;
     * a later call replaces the earlier instance.
     */
    public static synchronized void init(Context context) {
        instance = new LocalImageLoader(context) {
            @Override
            protected CacheBean makeCacheBean() {
                // Each cache entry just holds one Bitmap reference in a field and returns it
                // unchanged.
                return new CacheBean() {
                    private Bitmap bm;

                    @Override
                    public void setBitmap(Bitmap bitmap) {
                        bm = bitmap;
                    }

                    @Override
                    public Bitmap getBitmap() {
                        return bm;
                    }
                };
            }
        };

        instance.getLocalImageLoaderConfig().setMemCacheSizePercent(0.3f);
    }

    public static Bitmap getBitmapFromCache(String url, BitmapDisplayConfig bitmapDisplayConfig) {
        if (Validators.isEmpty(url) || bitmapDisplayConfig == null) {
            return null;
        }

        return instance.getBitmapFromCache(url, bitmapDisplayConfig);

    }

    public static void display(final ImageView imageView, String url, BitmapDisplayConfig bitmapDisplayConfig) {
        instance.display(imageView, url, bitmapDisplayConfig);
    }

    /**
     * An empty or null file name falls back to bcUserId as the key; both paths load through the 80
     * config.
     */
    public static void displayAlbumSmall(ImageView imageView, String imageFileName, String bcUserId) {
        if (Validators.isEmpty(imageFileName)) {
            display80(imageView, bcUserId);
        } else {
            display80(imageView, imageFileName);
        }
    }

    public static void display80(ImageView imageView, String url) {
        instance.display(imageView, url, BitmapDisplayConfigManager.limit80pxConfig);
    }

    public static void display100(ImageView imageView, String url) {
        instance.display(imageView, url, BitmapDisplayConfigManager.limit100dpConfig);
    }
}
