package com.solravan.sendmessage.util.itemDecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** RecyclerView item间距（每行2列）
 * 按 item 在 RecyclerView 中的位置计算间距，
 * 当RecyclerView使用了header时位置会偏移，布局会错乱
 */
public class MyItemDecoration5 extends RecyclerView.ItemDecoration {
    private int left;//默认：20
    private int bottom;//默认：10

    public MyItemDecoration5() {
        this.left = 20;
        this.bottom = 10;
    }

    public MyItemDecoration5(int left, int bottom) {
        this.left = left;
        this.bottom = bottom;
    }

    /**
     * Two columns: even indexes get no left gap; odd indexes get left px on the left and 100 px
     * right. The last row gets bottom px below it. Top always stays zero.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int index = parent.getChildLayoutPosition(view);
        // 列数
        int spanCount = 2;
        // 第一列无左间距
        if (index % spanCount == 0) {
            outRect.left = 0;
        } else {
        // 其他列有左间距
            outRect.left = left;
            outRect.right = 100;
        }
        //具有底部间隙
        int itemCount = parent.getAdapter().getItemCount();
        // 总共行数
        int rowCount = itemCount % spanCount != 0 ? (itemCount / spanCount + 1) : itemCount / spanCount;
        // 当前所在行
        int row = index / spanCount + 1;
        if (row == rowCount) {
            outRect.bottom = bottom;
        }
    }
}
