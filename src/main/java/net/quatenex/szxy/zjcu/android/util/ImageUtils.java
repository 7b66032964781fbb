/*
 * Builds local profile-image paths and writes downsized JPEG copies of images. File decoding first
 * picks a power-of-two sample size from the image bounds in sampleOptions. saveScaled then shrinks
 * the bitmap to fit a box, and save writes it as JPEG at Constants.COMPRESS_BITMAP_OPTION quality,
 * creating parent directories as needed.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.quatenex.szxy.zjcu.android.common.Constants;

/**
 * 图片路径、缩放与压缩
 */
public abstract class ImageUtils {

	/** 大头像本地路径 */
	public static String getProfilePathBig(String accountId) {
		return Constants.IMAGE_PATH_PROFILE + accountId + Constants.IMAGE_EXT_160;
	}

	/** 小头像本地路径 */
	public static String getProfilePathSmall(String accountId) {
		return Constants.IMAGE_PATH_PROFILE + accountId + Constants.IMAGE_EXT_60;
	}

	/**
	 * 把图片缩小到maxWidth x maxHeight以内另存为jpg
	 */
	public static void changeSize(String srcPath, String destPath, int maxWidth, int maxHeight) {
		// The sample size only cuts memory during decode. The exact fit to maxWidth x maxHeight is
		// done afterwards in saveScaled.
		saveScaled(BitmapFactory.decodeFile(srcPath, sampleOptions(srcPath, Math.max(maxWidth, maxHeight))), destPath,
				maxWidth, maxHeight, false);
	}

	/**
	 * 同changeSize，竖图时宽高限制互换
	 */
	public static void changeOppositeSize(InputStream in, String destPath, int maxWidth, int maxHeight) {
		// The stream is decoded at full size with no sampling before scaling.
		saveScaled(BitmapFactory.decodeStream(in), destPath, maxWidth, maxHeight, true);
	}

	/**
	 * 上传前压缩：长边缩到Constants.COMPRESS_BITMAP_SIZE_REQ左右，质量Constants.COMPRESS_BITMAP_OPTION
	 */
	public static void dropImageQuality(Context context, String srcPath, String destPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, sampleOptions(srcPath, Constants.COMPRESS_BITMAP_SIZE_REQ));
		save(bitmap, destPath);
	}

	private static BitmapFactory.Options sampleOptions(String srcPath, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode fills only outWidth and outHeight and loads no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sampleSize = 1;
		// Doubles the sample size while the long side would still be at least reqSize after
		// another halving. For example, a 3000x2000 image with reqSize 800 stops at 2, because
		// 3000/4 = 750 < 800, and decodes at 1500x1000.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= reqSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return options;
	}

	private static void saveScaled(Bitmap bitmap, String destPath, int maxWidth, int maxHeight, boolean opposite) {
		if (bitmap == null) {
			LogUtils.error("图片无法解码：" + destPath);
			return;
		}
		// With opposite set, a portrait image swaps the limits. For example, a 500x1000 image with
		// limits 800x600 is fitted into 600x800, giving 400x800.
		if (opposite && bitmap.getHeight() > bitmap.getWidth()) {
			int t = maxWidth;
			maxWidth = maxHeight;
			maxHeight = t;
		}
		// The scale is capped at 1, so small images are never enlarged. For example, a 1000x500
		// image in a 400x400 box gets min(0.4, 0.8) = 0.4 and becomes 400x200.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			// Math.max(1, ...) keeps each side at least one pixel when rounding down would give
			// zero.
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		save(bitmap, destPath);
	}

	/**
	 * 以jpg保存，按需创建目录
	 */
	static void save(Bitmap bitmap, String destPath) {
		if (bitmap == null) {
			LogUtils.error("图片无法解码：" + destPath);
			return;
		}
		File file = new File(destPath);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPRESS_BITMAP_OPTION, out);
		} catch (IOException e) {
			LogUtils.error(e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.error(e);
				}
			}
		}
	}
}
