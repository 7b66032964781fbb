/*
 * Holds a static helper that returns a rounded-corner copy of a bitmap; the view class itself adds
 * nothing to ImageView.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundImageView extends ImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 返回带 roundPx 圆角的图片副本
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
        // ARGB_8888 gives the copy an alpha channel, so the cut-off corners stay transparent; a
        // null bitmap throws NullPointerException here.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Draws the rounded mask first, using roundPx for both the x and y corner radius.
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the mask is already drawn, so the order of mask,
        // then mode, then bitmap is required.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
