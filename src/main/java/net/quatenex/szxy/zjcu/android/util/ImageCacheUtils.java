/*
 * A single static album list shared across the app, which callers fill and read directly.
 */
package net.quatenex.szxy.zjcu.android.util;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.zjcu.android.common.ImageBucket;

/**
 * 相册列表缓存
 */
public abstract class ImageCacheUtils {

	public static List<ImageBucket> mAlbumList = new ArrayList<ImageBucket>();
}
