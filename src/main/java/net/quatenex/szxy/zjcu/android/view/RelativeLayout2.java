/*
 * Watches its own height changes and, when a listener is set and the change is large enough,
 * reports whether the layout shrank (keyboard taken as showing) or grew (taken as hidden).
 */
package net.quatenex.szxy.zjcu.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出/收起的 RelativeLayout（窗口为 adjustResize 时，键盘改变根布局高度）
 */
public class RelativeLayout2 extends RelativeLayout {

    /**
     * Null until set; while it is null the size callback returns early and nothing is reported.
     */
    private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

    public RelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener onKeyBoardStateChangListener) {
        this.onKeyBoardStateChangListener = onKeyBoardStateChangListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 高度变化超过 100dp 才算键盘弹出/收起
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        // oldh is 0 on the first layout pass, which is skipped so the initial sizing is never
        // reported.
        if (onKeyBoardStateChangListener == null || oldh == 0 || Math.abs(oldh - h) < threshold) {
            return;
        }
        // A shrinking height is reported as true (keyboard showing), a growing one as false.
        onKeyBoardStateChangListener.onKeyBoardStateChanged(h < oldh);
    }

    public interface OnKeyBoardStateChangListener {
        void onKeyBoardStateChanged(boolean isKeyboardShowing);
    }
}
