/*
 * Builds shared BitmapDisplayConfig presets that cap the decoded width and height of images, and
 * exposes them through static fields. Every field stays null until init has run with a Context,
 * because the dimension and drawable lookups need its resources. The px-named limits are fixed
 * pixel counts. The dp-named limits come from dimension resources, which getDimension returns
 * already converted to pixels and which are then truncated to int.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

import net.quatenex.szxy.zjcu.android.R;

/**
 * 位图显示配置管理工具类
 *
 */
public abstract class BitmapDisplayConfigManager {
	public static BitmapDisplayConfig limit80pxConfig;
	public static BitmapDisplayConfig limit100dpConfig;
	// 圆角
	public static BitmapDisplayConfig limit100dpRoundedConfig;
	public static BitmapDisplayConfig limit200dpConfig;
    public static BitmapDisplayConfig limit400dpConfig;
    public static BitmapDisplayConfig limit900pxConfig;
    public static BitmapDisplayConfig albumnConfig;
    public static Bitmap defaultPic;
	
	/**
	 * Each call builds new objects for every field and decodes defaultPic again, so a config
	 * handed out before a later call keeps its old settings.
	 */
	public static void init(Context context){
		limit80pxConfig = new BitmapDisplayConfig();
		limit80pxConfig.setShowOriginal(false);
		limit80pxConfig.setBitmapMaxHeight(80);
		limit80pxConfig.setBitmapMaxWidth(80);
		
		limit100dpConfig = new BitmapDisplayConfig();
		limit100dpConfig.setShowOriginal(false);
		limit100dpConfig.setBitmapMaxHeight((int)context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
		limit100dpConfig.setBitmapMaxWidth((int)context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
		
		// Uses the same 100dp bounds as limit100dpConfig; the corner radius is the only setting
		// that differs between the two.
		limit100dpRoundedConfig = new BitmapDisplayConfig();
		limit100dpRoundedConfig.setShowOriginal(false);
		limit100dpRoundedConfig.setBitmapMaxHeight((int)context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
		limit100dpRoundedConfig.setBitmapMaxWidth((int)context.getResources().getDimension(R.dimen.bitmapShowSize100dp));
		// The radius is a fixed 300f and is not scaled by screen density, unlike the bounds above.
		limit100dpRoundedConfig.setRoundPx(300f);
		
		limit200dpConfig = new BitmapDisplayConfig();
		limit200dpConfig.setShowOriginal(false);
		limit200dpConfig.setBitmapMaxHeight((int)context.getResources().getDimension(R.dimen.bitmapShowSize200dp));
		limit200dpConfig.setBitmapMaxWidth((int)context.getResources().getDimension(R.dimen.bitmapShowSize200dp));
		
		limit400dpConfig = new BitmapDisplayConfig();
		limit400dpConfig.setShowOriginal(false);
		limit400dpConfig.setBitmapMaxHeight((int)context.getResources().getDimension(R.dimen.bitmapShowSize400dp));
		limit400dpConfig.setBitmapMaxWidth((int)context.getResources().getDimension(R.dimen.bitmapShowSize400dp));
		
		limit900pxConfig = new BitmapDisplayConfig();
		limit900pxConfig.setShowOriginal(false);
		limit900pxConfig.setBitmapMaxHeight(900);
		limit900pxConfig.setBitmapMaxWidth(900);
		
		// A single decoded bitmap is shared as both the loading image and the load-failed image of
		// albumnConfig.
		defaultPic = BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_add_photo);
		albumnConfig = new BitmapDisplayConfig();
		albumnConfig.setShowOriginal(false);
		albumnConfig.setLoadFailedBitmap(defaultPic);
		albumnConfig.setLoadingBitmap(defaultPic);
		// This preset caps at a fixed 30 px square, far smaller than the other presets.
		albumnConfig.setBitmapMaxWidth(30);
		albumnConfig.setBitmapMaxHeight(30);
	}
	
}
