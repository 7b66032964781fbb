/*
 * Builds the default views for a tab host: a 50dp horizontal tab strip, a 5dp white indicator
 * track, a black indicator view that fills its FrameLayout parent, and a full-size content frame,
 * with no divider between indicator and content. Both fixed heights convert dp to pixels through
 * the context, so that context must be an Activity.
 */
package com.obnetec.bigappleui.view.tab.sw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obnetec.bigappleui.utils.ui.DisplayUtils;

/**
 *
 * 默认的 tabHost 控件视图 ， 用户可以按需实现此接口
 *
 */
public class DefaultTabHost implements ITabHost {
    @Override
    public View getDividerFromIndicatorToTabContents(Context context) {
        // No divider view is supplied here; callers get null.
        return null;
    }

    @Override
    public View getIndicator(Context context) {
        View indicator = new View(context);
        // MATCH_PARENT in both directions, so the indicator takes the full size of the FrameLayout
        // it is added to.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(layoutParams);
        indicator.setBackgroundColor(Color.BLACK);
        return indicator;
    }

    @Override
    public FrameLayout getIndicatorLayout(Context context) {
        FrameLayout indicatorLayout = new FrameLayout(context);
        //first set LinearLayout.LayoutParams
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.getPxByDp((Activity) context, 5));
        // LinearLayout params, because this frame is sized by a LinearLayout parent; the 5dp
        // height becomes more pixels on denser screens.
        indicatorLayout.setLayoutParams(layoutParams);
        indicatorLayout.setBackgroundColor(Color.WHITE);
        return indicatorLayout;
    }

    @Override
    public FrameLayout getTabContentsLayout(Context context) {
        FrameLayout tabContainerLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layoutParamsViewPager = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tabContainerLayout.setLayoutParams(layoutParamsViewPager);
        return tabContainerLayout;
    }

    @Override
    public LinearLayout getTabsLayout(Context context) {
        LinearLayout.LayoutParams layoutParams;
        LinearLayout tabHostLayout = new LinearLayout(context);
        // The cast throws ClassCastException if the context is not an Activity.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DisplayUtils.getPxByDp((Activity) context, 50));
        tabHostLayout.setLayoutParams(layoutParams);
        // Horizontal, so tabs added to this layout line up side by side.
        tabHostLayout.setOrientation(LinearLayout.HORIZONTAL);
        return tabHostLayout;
    }
}
