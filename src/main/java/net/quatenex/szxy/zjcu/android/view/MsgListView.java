/*
 * Thin subclass of the library pull-to-refresh list that adds one public way to show the
 * refreshing header without a pull gesture, plus a listener type callers can name through this
 * class.
 */
package net.quatenex.szxy.zjcu.android.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obnetec.bigappleui.pull2refresh.PullToRefreshListView;

/**
 * 消息列表：下拉刷新的 ListView，另可由刷新按钮直接显示刷新中状态
 */
public class MsgListView extends PullToRefreshListView {

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 显示“正在刷新”的提示头（点刷新按钮时），数据返回后由 onRefreshComplete() 收起
     */
    public void displayRefreshingState() {
        // Delegates straight to the inherited method; nothing here tracks whether a refresh is
        // already showing.
        showRefreshing();
    }

    /**
     * Adds no methods, so any implementation of the library listener fits here unchanged.
     */
    public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
    }
}
