package com.obnetec.bigappleui.album;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开相册选择图片，结果在 onActivityResult 之后用 AlbumConfig.getSelListAndClear() 取得
 */
public abstract class AlbumUtils {

    /**
     * 多选，最多选 maxCount 张
     */
    public static void gotoAlbumForMulti(Activity activity, int maxCount, int requestCode) {
        Intent i = new Intent();
        i.setClass(activity, AlbumActivity.class);
        i.putExtra(AlbumActivity.PARAM_MAX_COUNT, maxCount);
        activity.startActivityForResult(i, requestCode);
    }
}
