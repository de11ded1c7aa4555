/*
 * Gives every RecyclerView item the same left and bottom gap in pixels, fixed at construction with
 * defaults of 20 and 10. Right and top offsets are left untouched.
 */
package com.solravan.sendmessage.util.itemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView item间距
 */
public class MyItemDecoration extends RecyclerView.ItemDecoration {
    private int left;//默认：20
    private int bottom;//默认：10

    public MyItemDecoration() {
        this.left = 20;
        this.bottom = 10;
    }

    public MyItemDecoration(int left, int bottom) {
        this.left = left;
        this.bottom = bottom;

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Position is ignored, so items in the first column also get the left gap.
        outRect.left = left;
        outRect.bottom = bottom;
    }
}
