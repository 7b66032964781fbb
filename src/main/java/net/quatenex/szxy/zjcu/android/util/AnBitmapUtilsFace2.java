/*
 * A second AnBitmapUtils holder, independent of AnBitmapUtilsFace and with its own init: memory
 * caching on at percent 0.4F, disk caching off and a pool of 20 threads. It also offers album and
 * size-limited display helpers. getInstance throws until init has run.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AnBitmapUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * AnBitmapUtils外观类
 */
public abstract class AnBitmapUtilsFace2 {
    /**
     * Public, so code can read or replace the loader directly without the null check in
     * getInstance.
     */
    public static AnBitmapUtils instance;

    public static void init(Context context) {
        if (AnBitmapUtilsFace2.instance == null) {
            AnBitmapUtilsFace2.instance = new AnBitmapUtils(context);
            AnBitmapUtilsFace2.instance.DUBEG = true;

            AnBitmapUtilsFace2.instance.getGlobalConfig().setMemoryCacheEnabled(true);
            AnBitmapUtilsFace2.instance.getGlobalConfig().setMemCacheSizePercent(0.4F);

            AnBitmapUtilsFace2.instance.getGlobalConfig().setDiskCacheEnabled(false);
            AnBitmapUtilsFace2.instance.getGlobalConfig().setThreadPoolSize(20);
            
        }
    }

    public static AnBitmapUtils getInstance() {
        if (AnBitmapUtilsFace2.instance == null) {
            throw new RuntimeException("请先初始化AnBitmapUtils实例，方法：在程序启动的时候调用init方法！");
        }
        return AnBitmapUtilsFace2.instance;
    }

    /**
     * 专属相册
     * <br />
     * <br />
     * @param imageView
     * @param thumbUrl
     * @param url
     */
    public static void displayAlbum(ImageView imageView, String thumbUrl, String url){
        // Shows thumbUrl when it is not empty and falls back to url otherwise, both with the album
        // config.
        if(Validators.isEmpty(thumbUrl)){
            getInstance().display(imageView, url, BitmapDisplayConfigManager.albumnConfig);
        } else {
            getInstance().display(imageView, thumbUrl, BitmapDisplayConfigManager.albumnConfig);
        }
    }

    public static void displayAlbum(ImageView imageView, String url){
        // Passes url as both the thumbnail and the full URL, so this form always loads that url
        // with the album config.
        displayAlbum(imageView, url, url);
    }
    
    public static void displayLimit100dp(ImageView imageView, String url){
        getInstance().display(imageView, url, BitmapDisplayConfigManager.limit100dpConfig);
    }

    public static void displayLimit200dp(ImageView imageView, String url){
        getInstance().display(imageView, url, BitmapDisplayConfigManager.limit200dpConfig);
    }
}
