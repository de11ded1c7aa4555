// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout), which
// is not served here: a frame around one content view. Pulling down while nothing inside can scroll
// up starts a refresh; pulling up while nothing inside can scroll down starts a load-more (when
// enabled). The content follows the finger at half speed and springs back on release.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int touchSlop;
    /** How far (in pixels) a pull must go before release starts a refresh or a load-more. */
    private final int triggerDistance;
    private boolean enableLoadmore = true;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pull;
    private float pullDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void finishRefresh(boolean success) {
        refreshing = false;
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    public void finishLoadmore(boolean success) {
        loadingMore = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pull == 0 && !startPull(dy)) {
                    return true;
                }
                // The content is only dragged in the direction the pull started.
                pullDistance = pull > 0 ? Math.max(0, dy) : Math.min(0, dy);
                View content = content();
                if (content != null) {
                    content.setTranslationY(pullDistance / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (pull != 0) {
                    View view = content();
                    if (view != null) {
                        view.setTranslationY(0);
                    }
                    if (released && Math.abs(pullDistance) >= triggerDistance) {
                        if (pull > 0) {
                            refresh();
                        } else {
                            loadmore();
                        }
                    }
                }
                pull = 0;
                pullDistance = 0;
                return true;
            default:
                return true;
        }
    }

    /** Decides whether a move of dy starts a pull, and which way. */
    private boolean startPull(float dy) {
        if (pull != 0) {
            return true;
        }
        if (refreshing || loadingMore) {
            return false;
        }
        View content = content();
        if (dy > touchSlop && refreshListener != null && !canScroll(content, -1)) {
            pull = 1;
        } else if (dy < -touchSlop && enableLoadmore && loadmoreListener != null && !canScroll(content, 1)) {
            pull = -1;
        }
        if (pull != 0) {
            downY += pull * touchSlop;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return pull != 0;
    }

    private void refresh() {
        refreshing = true;
        refreshListener.onRefresh(this);
    }

    private void loadmore() {
        loadingMore = true;
        loadmoreListener.onLoadmore(this);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Whether the view or any shown view inside it can still scroll that way (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
