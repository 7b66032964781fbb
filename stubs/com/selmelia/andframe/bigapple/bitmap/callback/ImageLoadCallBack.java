// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

/**
 * Replaces the default "set the bitmap" actions after an image load; called on the UI thread.
 */
public interface ImageLoadCallBack {
    void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

    void loadFailed(ImageView imageView, BitmapDisplayConfig config);
}
