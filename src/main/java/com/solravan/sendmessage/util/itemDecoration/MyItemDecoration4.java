/*
 * Spaces the items of a three-column grid by layout position: 5 px on the left of every item
 * outside the first column, 12 px below every item, and 12 px above the first row, so the grid
 * also gets a top margin.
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
public class MyItemDecoration4 extends RecyclerView.ItemDecoration {

    public MyItemDecoration4() {

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int offset = 5;
        //设置左和下的间距
        outRect.left = offset;
        // The left gap was already copied as 5, so raising offset here changes only the bottom and
        // top gaps.
        offset = 12;
        outRect.bottom = offset;
        int spanCount = 3;
        int index = parent.getChildLayoutPosition(view);
        //第一列左边没有间距
        if (index % spanCount == 0) {
            outRect.left = 0;
        }
        int itemCount = parent.getAdapter().getItemCount();
        // 总共行数
        int rowCount = itemCount % spanCount != 0 ? (itemCount / spanCount + 1) : itemCount / spanCount;
        // 当前所在行
        int row = index / spanCount + 1;
        if (row == rowCount) {
            outRect.bottom = offset;
        }
        // 第一行加上顶部间距
        if (row == 1) {
            outRect.top = offset;
        }
        System.out.println();
    }
}
