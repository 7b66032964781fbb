package com.obnetec.bigappleui.pull2refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：在顶部下拉出现提示头，松开后调用 OnRefreshListener.onRefresh()，
 * 数据加载完成后调用 onRefreshComplete() 收起。
 * 列表自己处理滚动事件；调用方另设 OnScrollListener 时需把事件转给本列表的 onScroll / onScrollStateChanged。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    // 手指移动距离与提示头拉出距离之比
    private static final int RATIO = 2;

    private final LinearLayout headerView;
    private final ProgressBar progressBar;
    private final TextView tipsText;
    private final TextView lastUpdatedText;
    private final int headerHeight;

    private int state = DONE;
    private float startY = -1;
    private int visibleItemCount;
    private OnRefreshListener onRefreshListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        tipsText = new TextView(context);
        tipsText.setTextColor(Color.DKGRAY);
        lastUpdatedText = new TextView(context);
        lastUpdatedText.setTextColor(Color.GRAY);
        lastUpdatedText.setTextSize(12);
        lastUpdatedText.setVisibility(View.GONE);
        texts.addView(tipsText);
        texts.addView(lastUpdatedText);
        headerView.addView(progressBar);
        headerView.addView(texts, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, headerHeight));
        addHeaderView(headerView, null, false);
        setState(DONE);

        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 刷新完成，收起提示头
     */
    public void onRefreshComplete() {
        setState(DONE);
    }

    /**
     * 刷新完成，并在提示头上显示最后更新时间
     */
    public void onRefreshComplete(String lastUpdated) {
        lastUpdatedText.setText(lastUpdated);
        lastUpdatedText.setVisibility(View.VISIBLE);
        onRefreshComplete();
    }

    /**
     * 最近一次滚动时屏幕上可见的条目数（含头尾）
     */
    public int getVisibleItemCount() {
        return visibleItemCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 不经下拉直接显示“正在刷新”
     */
    protected void showRefreshing() {
        setState(REFRESHING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (state == REFRESHING) {
                break;
            }
            if (startY < 0) {
                if (getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                break;
            }
            int pulled = (int) (ev.getY() - startY) / RATIO;
            if (pulled > 0 && getFirstVisiblePosition() == 0) {
                setState(pulled >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                headerView.setPadding(0, pulled - headerHeight, 0, 0);
                setSelection(0);
                return true;
            } else if (state != DONE) {
                setState(DONE);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            startY = -1;
            if (state == RELEASE_TO_REFRESH || state == PULL_TO_REFRESH) {
                // 下拉手势不当作点击传给列表
                ev.setAction(MotionEvent.ACTION_CANCEL);
                if (state == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    setState(DONE);
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
        case PULL_TO_REFRESH:
            tipsText.setText("下拉刷新");
            progressBar.setVisibility(View.GONE);
            break;
        case RELEASE_TO_REFRESH:
            tipsText.setText("松开刷新");
            progressBar.setVisibility(View.GONE);
            break;
        case REFRESHING:
            tipsText.setText("正在刷新...");
            progressBar.setVisibility(View.VISIBLE);
            headerView.setPadding(0, 0, 0, 0);
            break;
        default:
            tipsText.setText("下拉刷新");
            progressBar.setVisibility(View.GONE);
            headerView.setPadding(0, -headerHeight, 0, 0);
            break;
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
