/*
 * Decodes bitmaps from resources, passes URL images to AnBitmapUtilsFace, and saves scaled copies
 * through ImageUtils.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 位图工具
 */
public abstract class BitmapUtils {

	/**
	 * 读取drawable资源
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so memory is
		// halved but transparency in the resource is lost.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
	}

	/**
	 * 异步加载网络（或本地）图片，加载中和失败时显示defaultResId
	 */
	public static void loadImg4Url(Context context, ImageView imageView, String url, int defaultResId) {
		// The same decoded bitmap serves as both the loading and the failure image, and it is
		// decoded again on every call.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
		AnBitmapUtilsFace.display(imageView, url, defaultBitmap, defaultBitmap, false);
	}

	/**
	 * 缩放到width x height后以jpg保存
	 */
	public static void saveBitmap2FileName(Bitmap bitmap, String filePath, int width, int height) {
		// Filtering smooths the scaled image; when width and height already match the source,
		// createScaledBitmap may return the source itself.
		ImageUtils.save(Bitmap.createScaledBitmap(bitmap, width, height, true), filePath);
	}
}
