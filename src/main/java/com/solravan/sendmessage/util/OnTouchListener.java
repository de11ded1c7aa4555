/*
 * Callback fired when the page is touched; it carries no data.
 */
package com.solravan.sendmessage.util;

/**
 * 页面被触摸时的回调（用来收起软键盘）
 */
public interface OnTouchListener {
    void onTouchClick();
}
