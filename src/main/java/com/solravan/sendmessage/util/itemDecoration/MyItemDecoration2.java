/*
 * Spaces the items of a three-column grid by layout position: 10 px on the left of and below each
 * item, except no left gap in the first column and no bottom gap in the last row.
 */
package com.solravan.sendmessage.util.itemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView item间距（每行3列）
 * 按 item 在 RecyclerView 中的位置计算间距，
 * 当RecyclerView使用了header时位置会偏移，布局会错乱
 */
public class MyItemDecoration2 extends RecyclerView.ItemDecoration {

    public MyItemDecoration2() {

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int offset = 10;
        //设置左和下的间距
        outRect.left = offset;
        outRect.bottom = offset;
        int spanCount = 3;
        int index = parent.getChildLayoutPosition(view);
        //第一列左边没有间距
        if (index % spanCount == 0) {
            outRect.left = 0;
        }
        // Reads the adapter's count on each call, so an adapter must be attached before layout
        // runs.
        int itemCount = parent.getAdapter().getItemCount();
        // 总共行数
        int rowCount = itemCount % spanCount != 0 ? (itemCount / spanCount + 1) : itemCount / spanCount;
        // 最后一行没有底部间距
        if (index / spanCount + 1 == rowCount) {
            outRect.bottom = 0;
        }

        System.out.println();
    }
}
