/*
 * Adds a fixed gap, in pixels, below every item of a RecyclerView.
 */
package com.solravan.sendmessage.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表条目之间的间距（px）
 */
public class HomeItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public HomeItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Applied to every item including the last, so the list also ends with one gap; the other
        // sides stay 0.
        outRect.bottom = space;
    }
}
