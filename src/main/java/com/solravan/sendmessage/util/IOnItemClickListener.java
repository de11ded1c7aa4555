/*
 * Callback for a tap on a list item, giving the tapped view and its position.
 */
package com.solravan.sendmessage.util;

import android.view.View;

/**
 * 列表条目点击
 */
public interface IOnItemClickListener {
    void onItemClick(View view, int position);
}
