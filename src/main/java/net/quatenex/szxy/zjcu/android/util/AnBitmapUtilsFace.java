/*
 * Holds one lazily created AnBitmapUtils loader for the app and wraps its display, cache lookup
 * and cache clearing calls. init must run first: it builds the loader once and installs a default
 * callback that sets loaded bitmaps. On failure, that callback sets the configured fallback
 * bitmap, rounded when the ImageView's tag holds an Integer radius. init also sets the cache
 * expiry and memory size. Every other method goes through getInstance, which throws until init has
 * been called.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.bitmap.AnBitmapUtils;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

import net.quatenex.szxy.zjcu.android.view.RoundImageView;

/**
 * AnBitmapUtils外观类
 */
public abstract class AnBitmapUtilsFace {

    /**
     * Set once by init and never reset here; later init calls leave the loader and its settings
     * unchanged.
     */
    private static AnBitmapUtils instance;

    public static void init(Context context) {
        if (AnBitmapUtilsFace.instance == null) {
            AnBitmapUtilsFace.instance = new AnBitmapUtils(context);

            AnBitmapUtilsFace.instance.getDefaultDisplayConfig().setImageLoadCallBack(new ImageLoadCallBack() {
                public void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
                    imageView.setImageBitmap(bitmap);
                }

                public void loadFailed(ImageView imageView, BitmapDisplayConfig config) {
                    // tag中存放圆角半径
                    Object tag = imageView.getTag();
                    if (tag != null) {
                        // The tag must be an Integer when set, since any other tag type throws
                        // ClassCastException here; for example, tag 8 rounds the fallback bitmap
                        // with radius 8.
                        int roundPx = (Integer) tag;
                        imageView.setImageBitmap(RoundImageView.getRoundedCornerBitmap(config.getLoadFailedBitmap(), roundPx));
                    } else {
                        imageView.setImageBitmap(config.getLoadFailedBitmap());
                    }
                }
            });

            // 3 × 24 × 60 × 60 × 1000 = 259,200,000, which is three days if counted in
            // milliseconds.
            AnBitmapUtilsFace.instance.getGlobalConfig().setDefaultCacheExpiry(3 * 24 * 60 * 60 * 1000);
            // 5 × 1024 × 1024 = 5,242,880 for the memory cache size.
            AnBitmapUtilsFace.instance.getGlobalConfig().setMemoryCacheSize(5 * 1024 * 1024);
        }
    }

    /**
     * Throws a RuntimeException asking for init at startup while the instance is still null.
     */
    public static AnBitmapUtils getInstance() {
        if (AnBitmapUtilsFace.instance == null) {
            throw new RuntimeException("请先初始化AnBitmapUtils实例，方法：在程序启动的时候调用init方法！");
        }
        return AnBitmapUtilsFace.instance;
    }
    
    public static void display(ImageView imageView, String url){
        getInstance().display(imageView, url);
    }

    public static void display(ImageView imageView, String url, BitmapDisplayConfig config){
        getInstance().display(imageView, url, config);
    }
    
    /**
     * Builds a fresh config on each call, so these settings apply to this display only, and every
     * other field keeps what a new BitmapDisplayConfig holds.
     */
    public static void display(ImageView imageView, String url, Bitmap loadingBitmap, Bitmap loadFailBitmap, boolean showOriginal){
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(loadingBitmap);
        config.setLoadFailedBitmap(loadFailBitmap);
        config.setShowOriginal(showOriginal);
        getInstance().display(imageView, url, config);
    }
    
    /**
     * 展示圆角图片
     *
     * <br />
     * <br />
     * @param imageView
     * @param url
     * @param loadingBitmpa
     * @param loadFailBitmap
     * @param showOriginal
     */
    public static void displayRound(ImageView imageView, String url, Bitmap loadingBitmpa, Bitmap loadFailBitmap, boolean showOriginal){
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(loadingBitmpa);
        config.setLoadFailedBitmap(loadFailBitmap);
        // The round radius is fixed at 1000F; otherwise this is identical to the five-argument
        // display.
        config.setRoundPx(1000F);

        config.setShowOriginal(showOriginal);
        getInstance().display(imageView, url, config);
    }
    
    /**
     * Passing a null config leaves the choice of config to the library.
     */
    public static Bitmap getBitmapFromCache(String uri){
        return getInstance().getBitmapFromCache(uri, null);
    }
    
    public static Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig config){
        return getInstance().getBitmapFromCache(uri, config);
    }
    
    public static void clearCache(String uri, AfterClearCacheListener listener){
        getInstance().clearCache(uri, listener);
    }
    
    public static void clearCache(){
        getInstance().clearCache();
    }

    /**
     * The limit variants reuse shared configs from BitmapDisplayConfigManager instead of the
     * default config.
     */
    public static void displayLimit100dp(ImageView imageView, String url){
        getInstance().display(imageView, url, BitmapDisplayConfigManager.limit100dpConfig);
    }

    public static void displayLimit200dp(ImageView imageView, String url){
        getInstance().display(imageView, url, BitmapDisplayConfigManager.limit200dpConfig);
    }

    public static void displayLimit400dp(ImageView imageView, String url){
        getInstance().display(imageView, url, BitmapDisplayConfigManager.limit400dpConfig);
    }
}
