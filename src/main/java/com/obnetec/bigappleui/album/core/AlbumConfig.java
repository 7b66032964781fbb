package com.obnetec.bigappleui.album.core;

import java.util.ArrayList;
import java.util.List;

import com.obnetec.bigappleui.album.entity.ImageItem;

/**
 * 相册多选的结果：相册页确定后存放选中的图片，调用方在 onActivityResult 中取走
 */
public abstract class AlbumConfig {

    private static final List<ImageItem> selList = new ArrayList<ImageItem>();

    /**
     * 相册页确定时放入本次选中的图片
     */
    public static synchronized void setSelList(List<ImageItem> images) {
        selList.clear();
        selList.addAll(images);
    }

    /**
     * 取出上次选中的图片并清空，同一批图片只能取一次
     */
    public static synchronized List<ImageItem> getSelListAndClear() {
        List<ImageItem> result = new ArrayList<ImageItem>(selList);
        selList.clear();
        return result;
    }
}
