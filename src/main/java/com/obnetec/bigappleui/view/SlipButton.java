package com.obnetec.bigappleui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击或左右滑动切换开/关。初始状态可在布局中用 android:checked 指定。
 */
public class SlipButton extends View {

    private static final int COLOR_ON = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_OFF = Color.rgb(0xBD, 0xBD, 0xBD);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private float downX;

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.checked });
        checked = a.getBoolean(0, false);
        a.recycle();
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(h * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        float textY = radius - (paint.descent() + paint.ascent()) / 2;
        // 文字在滑块的另一侧
        canvas.drawText(checked ? "开" : "关", checked ? radius : w - radius, textY, paint);

        float knobX = checked ? w - radius : radius;
        canvas.drawCircle(knobX, radius, radius - h / 10f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            return true;
        case MotionEvent.ACTION_UP:
            float dx = event.getX() - downX;
            if (Math.abs(dx) < getWidth() / 4f) {
                // 点击：切换
                performClick();
            } else {
                // 滑动：向右为开，向左为关
                setChecked(dx > 0);
            }
            return true;
        }
        return true;
    }
}
