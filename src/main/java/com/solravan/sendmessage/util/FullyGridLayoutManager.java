package com.solravan.sendmessage.util;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 网格布局，在 ScrollView 中按全部条目测量高度
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        // GridLayoutManager measures itself with all its items when wrap_content.
        super(context, spanCount, orientation, reverseLayout);
    }
}
