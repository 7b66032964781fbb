/*
 * Starts the system camera, gallery picker and crop screens with startActivityForResult. Their
 * results come back to the given Activity's onActivityResult under the caller's request code. The
 * camera and crop steps write to files whose parent directories are created first. A Uri picked
 * from the gallery or returned by the camera can then be passed to getCutImage.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;

import net.quatenex.szxy.zjcu.android.common.Constants;

/**
 * 拍照、选图、裁剪
 */
public abstract class ImageContextUtils {

	/** 裁剪后的头像边长 */
	private static final int CUT_SIZE = 160;

	/**
	 * 打开相机，照片写入临时文件，返回该文件的Uri
	 */
	public static Result<Uri> getImageFromCamera(Activity activity, int requestCode) {
		// A fresh ID on each call gives every photo its own temporary file, so earlier captures
		// are not overwritten.
		File file = new File(Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".jpg");
		file.getParentFile().mkdirs();
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
		// The Uri is returned because the camera writes to EXTRA_OUTPUT, and the caller keeps it
		// to read the photo once the result arrives. The Result is always marked successful.
		return new Result<Uri>(true, null, uri);
	}

	/**
	 * 打开相册选图，结果Uri在onActivityResult的data.getData()中
	 */
	public static void getMediaStoreImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 把图片裁剪成正方形写到outputPathFileName
	 */
	public static void getCutImage(Activity activity, Uri uri, int requestCode, String outputPathFileName) {
		File output = new File(outputPathFileName);
		output.getParentFile().mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CUT_SIZE);
		intent.putExtra("outputY", CUT_SIZE);
		intent.putExtra("scale", true);
		// With return-data false, the cropped image goes only to the EXTRA_OUTPUT file instead of
		// coming back inside the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, requestCode);
	}
}
