/*
 * Draws 27 labels, A to Z and then #, spread evenly down the view, and maps each touch's y
 * position to one label. choose holds the highlighted index, with -1 meaning none. It changes on
 * press or drag and resets when the finger lifts or the gesture is cancelled. The two listener
 * interfaces are told of each change and each release.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 通讯录右侧的字母索引条：A-Z 和 #（与联系人分组的首字母一致）。
 * 按下或滑过某个字母时回调 OnLetterChange，手指抬起时回调 DismissLetterShow。
 */
public class LetterSearchBar extends View {

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int choose = -1;
    private OnLetterChange onLetterChange;
    private DismissLetterShow dismissLetterShow;

    public LetterSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnLetterChange(OnLetterChange onLetterChange) {
        this.onLetterChange = onLetterChange;
    }

    public void setDismissLetterShow(DismissLetterShow dismissLetterShow) {
        this.dismissLetterShow = dismissLetterShow;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal slot. The text size is 80% of the smaller of slot height and
        // view width, so labels fit in both directions.
        float itemHeight = (float) getHeight() / LETTERS.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xCC) : Color.DKGRAY);
            // Subtracting the average of ascent and descent centres each glyph on its slot's
            // midpoint. For example, a 540-px view has 20-px slots, so A is centred at y = 10.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y divided by the height, times 27, picks the slot. For example, y = 275 on a 540-px view
        // gives 13, which is N. Clamping maps drags above or below the view to A or #.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // 按下时索引条加浅灰背景
            setBackgroundColor(0x40000000);
            // Listeners hear only a change of letter, not every move event within the same slot.
            if (index != choose) {
                choose = index;
                invalidate();
                if (onLetterChange != null) {
                    onLetterChange.letterChange(LETTERS[index]);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setBackgroundColor(Color.TRANSPARENT);
            choose = -1;
            invalidate();
            if (dismissLetterShow != null) {
                dismissLetterShow.dismiss();
            }
            break;
        }
        // Returning true keeps this view receiving the rest of the gesture's move and up events.
        return true;
    }

    public interface OnLetterChange {
        void letterChange(String key);
    }

    public interface DismissLetterShow {
        void dismiss();
    }
}
