package com.solravan.sendmessage.view.tableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager. Pages change only through the tab bar (setCurrentItem): swiping is
 * off, so horizontal gestures stay with the page's own views (maps, image grids, banners).
 */
public class MainScrollViewPager extends ViewPager {

    public MainScrollViewPager(Context context) {
        super(context);
    }

    public MainScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // No swipe animation between tabs.
        super.setCurrentItem(item, false);
    }
}
