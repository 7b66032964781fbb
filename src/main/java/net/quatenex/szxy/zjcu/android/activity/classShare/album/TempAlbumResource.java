/*
 * Holds picked album images in one static list shared by every screen in the process.
 */
package net.quatenex.szxy.zjcu.android.activity.classShare.album;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.entity.ImageItem;

/**
 * 相册中暂存的已选图片
 */
public class TempAlbumResource {
	public static List<ImageItem> mSelectedAlbumList = new ArrayList<ImageItem>();
}
