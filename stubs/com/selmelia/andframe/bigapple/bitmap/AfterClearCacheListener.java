// Stand-in for the absent bigapple Android framework (com.selmelia.andframe.bigapple).
package com.selmelia.andframe.bigapple.bitmap;

/**
 * Called on the UI thread after a cache entry was cleared; the argument is the number of cached
 * copies (memory and disk) removed.
 */
public interface AfterClearCacheListener {
    void afterClearCache(int removedCount);
}
