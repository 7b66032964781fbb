// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.bitmap;

import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

/**
 * How an image is displayed: decoded at full size (showOriginal) or down-sampled to the maximum
 * width/height (the screen size when none is set), optionally with rounded corners, and the
 * bitmaps shown while loading and after a failure.
 */
public class BitmapDisplayConfig {

    private boolean showOriginal;
    private int bitmapMaxWidth;
    private int bitmapMaxHeight;
    private float roundPx;
    private Bitmap loadingBitmap;
    private Bitmap loadFailedBitmap;
    private ImageLoadCallBack imageLoadCallBack;

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public int getBitmapMaxWidth() {
        return bitmapMaxWidth;
    }

    public void setBitmapMaxWidth(int bitmapMaxWidth) {
        this.bitmapMaxWidth = bitmapMaxWidth;
    }

    public int getBitmapMaxHeight() {
        return bitmapMaxHeight;
    }

    public void setBitmapMaxHeight(int bitmapMaxHeight) {
        this.bitmapMaxHeight = bitmapMaxHeight;
    }

    public float getRoundPx() {
        return roundPx;
    }

    public void setRoundPx(float roundPx) {
        this.roundPx = roundPx;
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadFailedBitmap() {
        return loadFailedBitmap;
    }

    public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
        this.loadFailedBitmap = loadFailedBitmap;
    }

    public ImageLoadCallBack getImageLoadCallBack() {
        return imageLoadCallBack;
    }

    public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
        this.imageLoadCallBack = imageLoadCallBack;
    }
}
