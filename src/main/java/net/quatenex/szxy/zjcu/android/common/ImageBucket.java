/*
 * A mutable holder grouping ImageItem entries under one bucket id and name.
 */
package net.quatenex.szxy.zjcu.android.common;

import java.util.List;

import net.quatenex.szxy.zjcu.android.entity.ImageItem;

public class ImageBucket {
	public String bucketId;
	public String bucketName;
	public List<ImageItem> imageList;
}
