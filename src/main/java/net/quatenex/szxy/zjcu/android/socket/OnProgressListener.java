package net.quatenex.szxy.zjcu.android.socket;

/**
 * 进度监听器
 */
public interface OnProgressListener {
    /**
     * 进度更新触发
     * @param progress 当前进度
     */
    public void onProgressChanged(int progress);
}
