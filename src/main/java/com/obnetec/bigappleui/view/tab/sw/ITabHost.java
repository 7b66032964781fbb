package com.obnetec.bigappleui.view.tab.sw;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * tabHost 控件的视图提供者：标签行、指示条和内容区由实现类创建
 */
public interface ITabHost {

    /**
     * 指示条与内容区之间的分隔视图，返回 null 表示没有分隔
     */
    View getDividerFromIndicatorToTabContents(Context context);

    /**
     * 指示条本身
     */
    View getIndicator(Context context);

    /**
     * 放置指示条的容器
     */
    FrameLayout getIndicatorLayout(Context context);

    /**
     * 标签内容区的容器
     */
    FrameLayout getTabContentsLayout(Context context);

    /**
     * 标签行
     */
    LinearLayout getTabsLayout(Context context);
}
