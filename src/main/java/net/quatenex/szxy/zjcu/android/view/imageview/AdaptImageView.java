/*
 * ImageView that, in IMAGE_MODE_SMALL_TO_MIDDLE, wraps each bitmap in a RoundedDrawable and sizes
 * itself from the bitmap's dimensions before showing it; in other modes drawables pass straight
 * through. The two size limits are read from dimension resources when the view is constructed.
 * Resizing edits the layout params as RelativeLayout.LayoutParams, so the view must sit in a
 * RelativeLayout. setActivityContext must be called first, because the size conversions use that
 * activity.
 */
package net.quatenex.szxy.zjcu.android.view.imageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.bitmap.extend.RoundedDrawable;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.util.DisplayUtils;

/**
 * 可根据图片尺寸进行伸展的ImageView
 */
public class AdaptImageView extends ImageView {

    /** 常规logo大小图片 */
    public static final int IMAGE_MODE_NORMAL = 0;

    public static final int IMAGE_MODE_MIDDLE = 1;

    /** 大图模式下使用 */
    public int maxImageWidthOrHeight;

    /** 当图片过小时被使用 */
    public int minImageWidthOrHeight;

    public static final int IMAGE_MODE_SMALL = 1;

    public static final int IMAGE_MODE_SMALL_TO_MIDDLE = 3;

    /**
     * Only IMAGE_MODE_SMALL_TO_MIDDLE changes what setImageDrawable does.
     */
    private int imageMode = IMAGE_MODE_NORMAL;

    private Activity activityContext;

    public AdaptImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AdaptImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdaptImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        maxImageWidthOrHeight = (int) context.getResources().getDimension(R.dimen.maxImageWidthOrHeight);
        minImageWidthOrHeight = (int) context.getResources().getDimension(R.dimen.minImageWidthOrHeight);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A null drawable is ignored, so the previous image stays.
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (IMAGE_MODE_SMALL_TO_MIDDLE == imageMode) {
            // In this mode a drawable that is not a BitmapDrawable is dropped, and the view keeps
            // its old image.
            if (bitmap == null) {
                return;
            }
            drawable = fixImageSmallToNormal(bitmap);
        }

        super.setImageDrawable(drawable);
    }

    /** 没被使用,设置大图时使用 */
    private void fixImageModeMiddle(float width, float height) {
        super.setScaleType(ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Caps the aspect ratio at 3. With a maximum of 300, a 600x150 image (ratio 4) gets
        // 300x100, and a 400x300 image gets 300x225. Tall images mirror this, with the height
        // fixed at the maximum.
        if (width > height) {
            if ((width / height) > 3) {
                layoutParams.width = maxImageWidthOrHeight;
                layoutParams.height = layoutParams.width / 3;
                this.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = maxImageWidthOrHeight;
                layoutParams.height = (int) (layoutParams.width / (width / height));
                this.setLayoutParams(layoutParams);
            }

        } else {
            if ((height / width) > 3) {
                layoutParams.width = maxImageWidthOrHeight / 3;
                layoutParams.height = maxImageWidthOrHeight;
                this.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = (int) (maxImageWidthOrHeight / (height / width));
                layoutParams.height = maxImageWidthOrHeight;
                this.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 处理小图片
     * 
     * @param bitmap
     * @return
     */
    public RoundedDrawable fixImageSmallToNormal(Bitmap bitmap) {
        RoundedDrawable drawable = new RoundedDrawable(bitmap);
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        drawable.setScaleType(ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        // Both sides are passed through DisplayUtils.getDpByPx and compared with 40 to decide
        // which sides count as small.
        float widthDp = DisplayUtils.getDpByPx(activityContext, width);
        float heightDp = DisplayUtils.getDpByPx(activityContext, height);
        // Small on both sides becomes a square of minImageWidthOrHeight. Small on one side fixes
        // only that side and leaves the other as it was.
        if (widthDp < 40 && heightDp < 40) {
            layoutParams.width = minImageWidthOrHeight;
            layoutParams.height = minImageWidthOrHeight;
            drawable.setCornerRadius(DisplayUtils.getDpByPx(activityContext, 30));
            this.setLayoutParams(layoutParams);
        } else if (widthDp < 40) {
            layoutParams.width = minImageWidthOrHeight;
            drawable.setCornerRadius(DisplayUtils.getDpByPx(activityContext, 30));
            this.setLayoutParams(layoutParams);
        } else if (heightDp < 40) {
            layoutParams.height = minImageWidthOrHeight;
            drawable.setCornerRadius(DisplayUtils.getDpByPx(activityContext, 20));
            this.setLayoutParams(layoutParams);
        } else {
            // For larger images the corner radius comes from a quarter of the shorter side in
            // pixels, so 400x200 uses 50 before conversion.
            if (widthDp > heightDp) {
                drawable.setCornerRadius(DisplayUtils.getDpByPx(activityContext, height / 4));
            } else {
                drawable.setCornerRadius(DisplayUtils.getDpByPx(activityContext, width / 4));
            }
            // Layout params are reapplied unchanged in this branch.
            this.setLayoutParams(layoutParams);
        }

        return drawable;
    }

    public int getImageMode() {
        return imageMode;
    }

    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    public Activity getActivityContext() {
        return activityContext;
    }

    public void setActivityContext(Activity activityContext) {
        this.activityContext = activityContext;
    }
}
