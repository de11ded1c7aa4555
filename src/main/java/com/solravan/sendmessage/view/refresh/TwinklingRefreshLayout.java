package com.solravan.sendmessage.view.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps one content view (from the layout). Pulling down while the content is at its top, or up
 * while it is at its end, moves the content with the finger (at half speed); letting go past the
 * header height starts a refresh (onRefresh) or a load-more (onLoadMore) and holds the spinner in
 * view until finishRefreshing / finishLoadmore; letting go earlier springs back.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private static final int IDLE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private final int headerHeight;
    private View contentView;
    private ProgressLayout headerView;
    private ProgressLayout footerView;
    private RefreshListenerAdapter listener;
    /**
     * Whether a fling past the top edge may show the header. This layout only reacts to a pull,
     * never to a fling, so the header shows for a pull only whichever value is set.
     */
    private boolean overScrollRefreshShow = true;
    private int state = IDLE;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        footerView = new ProgressLayout(context);
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.BOTTOM));
        setHeaderView(new ProgressLayout(context));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContentView();
    }

    public void setHeaderView(ProgressLayout header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        applyOffset(offset);
    }

    public void setOverScrollRefreshShow(boolean show) {
        overScrollRefreshShow = show;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /**
     * Ends a refresh: the header slides away and pulls are accepted again.
     */
    public void finishRefreshing() {
        if (state == REFRESHING) {
            state = IDLE;
            animateOffsetTo(0);
        }
    }

    /**
     * Ends a load-more: the footer slides away and pulls are accepted again.
     */
    public void finishLoadmore() {
        if (state == LOADING) {
            state = IDLE;
            animateOffsetTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfPulled(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the press (e.g. an empty content): keep the
                // gesture so a pull can still start.
                downY = ev.getY();
                return state != REFRESHING && state != LOADING;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state != PULL_DOWN && state != PULL_UP && !startDragIfPulled(dy)) {
                    return true;
                }
                float moved = (dy > 0 ? dy - touchSlop : dy + touchSlop) * DRAG_RATE;
                if (state == PULL_DOWN) {
                    applyOffset(Math.max(0, Math.min(moved, headerHeight * 2)));
                } else if (state == PULL_UP) {
                    applyOffset(Math.min(0, Math.max(moved, -headerHeight * 2)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private boolean startDragIfPulled(float dy) {
        if (state == REFRESHING || state == LOADING || contentView == null && !findContentView()) {
            return false;
        }
        if (dy > touchSlop && !canScroll(contentView, -1)) {
            state = PULL_DOWN;
            cancelAnimation();
            return true;
        }
        if (dy < -touchSlop && !canScroll(contentView, 1)) {
            state = PULL_UP;
            cancelAnimation();
            return true;
        }
        return false;
    }

    private void release() {
        if (state == PULL_DOWN) {
            if (offset >= headerHeight) {
                state = REFRESHING;
                animateOffsetTo(headerHeight);
                if (listener != null) {
                    listener.onRefresh(this);
                }
            } else {
                state = IDLE;
                animateOffsetTo(0);
            }
        } else if (state == PULL_UP) {
            if (-offset >= headerHeight) {
                state = LOADING;
                animateOffsetTo(-headerHeight);
                if (listener != null) {
                    listener.onLoadMore(this);
                }
            } else {
                state = IDLE;
                animateOffsetTo(0);
            }
        }
    }

    /**
     * True when the view, or any shown view inside it, can still scroll that way
     * (-1 towards the top, 1 towards the end).
     */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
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

    private boolean findContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                contentView = child;
                return true;
            }
        }
        return false;
    }

    private void applyOffset(float value) {
        offset = value;
        if (contentView != null) {
            contentView.setTranslationY(value);
        }
        headerView.setTranslationY(value - headerHeight);
        headerView.setPullFraction(value / headerHeight);
        footerView.setTranslationY(value + headerHeight);
        footerView.setPullFraction(-value / headerHeight);
    }

    private void animateOffsetTo(float target) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
