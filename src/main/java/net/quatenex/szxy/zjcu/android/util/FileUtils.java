/*
 * Maps bare names to files under the image, voice, video and general directories held in
 * Constants, adding the extension (.jpg, .amr or a suffix the caller gives), and reads, writes,
 * checks or deletes those files. Each disk method first asks ContextUtils.hasSdCard; without a
 * card it returns null, an empty array, false or nothing. IO errors are logged and swallowed, so a
 * failed read looks like an empty array and a failed write goes unreported. Each image can have a
 * thumbnail stored as name plus "_small": saveDrawableSmall writes it, getDrawable falls back to
 * it and deleteDrawable removes it with the main file.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.quatenex.szxy.zjcu.android.common.Constants;

/**
 * 文件工具
 */
public abstract class FileUtils {

	public static Drawable getDrawable(String name) {
		if (!ContextUtils.hasSdCard()) {
			return null;
		}
		Drawable drawable = null;
		String filePath = getDrawableFileName(name);
		File file = new File(filePath);
		
		// The thumbnail path is taken without checking that it exists; Drawable.createFromPath
		// then yields null when neither file can be decoded.
		if (!file.exists()) {// 添加缩略图查找
			filePath = getDrawableFileName(name +"_small");
		}
		
		drawable = Drawable.createFromPath(filePath);
		return drawable;
	}

	/**
	 * Reads only the full-size image and never falls back to the thumbnail, unlike getDrawable.
	 */
	public static byte[] getDrawableBytes(String name) {
		if (!ContextUtils.hasSdCard()) {
			return new byte[0];
		}
		
		String filePath = getDrawableFileName(name);
		File file = new File(filePath);
		
		try {
			return org.apache.commons.io.FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			LogUtils.error(e);
		}
		return new byte[0];
	}

	public static boolean isDrawableExists(String name) {
		if (!ContextUtils.hasSdCard()) {
			return false;
		}
		
		String filePath = getDrawableFileName(name);
		File file = new File(filePath);
		
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	public static String getDrawableFileName(String name) {
		// Example: name "a1" gives Constants.IMAGE_PATH + "a1.jpg". No separator is added, so the
		// file lands inside the directory only if IMAGE_PATH ends with one.
		return Constants.IMAGE_PATH + name + ".jpg";
	}

	public static String getVideoFileName(String name, String suffix) {
		return Constants.VIDEO_PATH + name + "." + suffix;
	}

	public static void saveDrawable(String name, byte[] bytes) {
		if (!ContextUtils.hasSdCard()) {
			return;
		}
		
		String filePath = getDrawableFileName(name);
		File file = new File(filePath);
	        
	    try {
			// Commons IO creates missing parent directories and replaces any existing file at this
			// path.
			org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);
		} catch (IOException e) {
			LogUtils.error(e);
		}
	}
	
	/**
	 * 另存缩略图
	 * @param name 名称
	 */
	public static void saveDrawableSmall(String name, byte[] bytes) {
		if (!ContextUtils.hasSdCard()) {
			return;
		}
		
		String filePath = getDrawableFileName(name +"_small");
		File file = new File(filePath);
	        
	    try {
	    	org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);
	    
	    } catch (IOException e) {
			LogUtils.error(e);
		}
	}

	public static void deleteDrawable(String name) {
		if (!ContextUtils.hasSdCard()) {
			return;
		}
		
		String filePath = getDrawableFileName(name);
		String smallFilePath = getDrawableFileName(name +"_small");
		
    	LogUtils.debug("delete image file "+filePath);
    	try {
    		File file = new File(filePath);
	        // File.delete returns false instead of throwing when the file is missing, and that
	        // result is ignored, so the thumbnail delete still runs.
	        file.delete();
	        file = new File(smallFilePath);
	        file.delete();
    	} catch (Exception e) {
			LogUtils.error(e);
		}
	}
	
	/**
	 * bitmap转bytes
	 */
	public static byte[] getBitmapBytes(Bitmap bitmap){
		ByteArrayOutputStream baos = new  ByteArrayOutputStream();  
		// JPEG at quality 100 has no alpha channel, so transparency is lost; a null bitmap throws
		// here.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	
	
	public static byte[] getVoiceBytes(String name) {
		if (!ContextUtils.hasSdCard()) {
			LogUtils.debug(name+"发送音频数据失败:SdCard");
			return new byte[0];
		}
		
		String filePath = getVoiceFileName2(name);
		File file = new File(filePath);
		
		try {
			// The file is read twice, once for the logged length and once for the return value.
			LogUtils.debug(name+"发送音频数据BYTE LENGTH:"+org.apache.commons.io.FileUtils.readFileToByteArray(file).length);
			return org.apache.commons.io.FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			LogUtils.error(e);
			LogUtils.debug(name+"发送音频数据失败:未知");
		}
		return new byte[0];
	}
	
	public static void saveVoice(String name, byte[] bytes) {
		if (!ContextUtils.hasSdCard()) {
			
			return;
		}
		
		String filePath = getVoiceFileName2(name);
		File file = new File(filePath);
	        
	    try {
	    	// A null array throws NullPointerException here, which the IOException handler does
	    	// not catch.
	    	LogUtils.debug(name+"收到音频数据"+"BYTE LENGTH:"+bytes.length);
	    	org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);
		} catch (IOException e) {
			LogUtils.error(e);
		}
	}
	
	public static void saveVoiceForAMR(String name, byte[] bytes) {
		if (!ContextUtils.hasSdCard()) {
			
			return;
		}
		
		// Resolves to the same .amr path as saveVoice, so the two methods overwrite each other's
		// file for the same name.
		String filePath = getVoiceFileName2(name);
		File file = new File(filePath);
	        
	    try {
	    	LogUtils.debug(name+"收到音频数据"+"BYTE LENGTH:"+bytes.length);
	    	org.apache.commons.io.FileUtils.writeByteArrayToFile(file, bytes);
		} catch (IOException e) {
			LogUtils.error(e);
		}
	}

	public static void deleteVoice(String name) {
		if (!ContextUtils.hasSdCard()) {
			return;
		}
		
		String filePath = getVoiceFileName2(name);
    	LogUtils.debug("delete voice file "+filePath);
    	try {
    		File file = new File(filePath);
	        file.delete();
    	} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	public static String  getVoiceFileName2(String name) {
		return Constants.VOICE_PATH + name + ".amr";
	}
	
	public static boolean isDrawableExistsByImageUrl(String imageUrl) {
		// Unlike isDrawableExists, the argument is used as a complete path, and a null or empty
		// value returns false before any File is built.
		if (ContextUtils.hasSdCard() && !Validators.isEmpty(imageUrl)) {
			File file = new File(imageUrl);
			if (!file.exists()) {
				return false;
			}
			return true;
		}

		return false;
	}
	
	public static boolean isFileExists(String fiel){
		if (!ContextUtils.hasSdCard()) {
			return false;
		}
		
		final String filePath = fiel;
		File file = new File(filePath);
		
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	public static void deleteVideo(String name, String suffix) {
		if (!ContextUtils.hasSdCard()) {
			return;
		}
		
		String filePath = getVideoFileName(name, suffix);
    	LogUtils.debug("delete video file "+filePath);
    	try {
    		File file = new File(filePath);
	        file.delete();
    	} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	public static String getFileName(String name, String suffix) {
		return Constants.FILE_PATH + name + "." + suffix;
	}
	
	public static void copyFile(File source,File target) throws IOException{
		// IO failures propagate to the caller here, unlike the swallowing helpers above.
		com.selmelia.andframe.bigapple.io.FileUtils.copyFile(source, target, false);
	}
}
