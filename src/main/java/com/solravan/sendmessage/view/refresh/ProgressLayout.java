package com.solravan.sendmessage.view.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The small spinner shown above the list while it is pulled down and while it refreshes (and,
 * in TwinklingRefreshLayout, below the list for a load-more). It grows in as the pull nears the
 * point where letting go starts the refresh.
 */
public class ProgressLayout extends FrameLayout {

    private final ProgressBar progressBar;

    public ProgressLayout(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setPullFraction(0);
    }

    /**
     * @param fraction how far the pull is towards the refresh point, 0 to 1 (or more)
     */
    void setPullFraction(float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        progressBar.setScaleX(f);
        progressBar.setScaleY(f);
        progressBar.setAlpha(f);
    }
}
