// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.bitmap.local;

import android.graphics.Bitmap;

/**
 * Holder of one cached bitmap of LocalImageLoader; the loader's subclass decides how it is held.
 */
public interface CacheBean {
    void setBitmap(Bitmap bitmap);

    Bitmap getBitmap();
}
