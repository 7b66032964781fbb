package com.obnetec.bigappleui.album.entity;

/**
 * 相册中的一张图片
 */
public class ImageItem {

    /**
     * 图片的本地文件路径
     */
    public String imagePath;
}
