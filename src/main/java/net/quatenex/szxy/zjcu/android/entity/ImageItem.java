/*
 * Serializable image entry with public id, thumbnail path, image path and a selected flag
 * defaulting to false.
 */
package net.quatenex.szxy.zjcu.android.entity;

import java.io.Serializable;

public class ImageItem implements Serializable{
	private static final long serialVersionUID = -512172658315308049L;
	 public String imageId;
     public String thumbnailPath;
     public String imagePath;
     public boolean isSelected = false;//是否被选中
}
