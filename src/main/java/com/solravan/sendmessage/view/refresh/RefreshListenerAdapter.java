package com.solravan.sendmessage.view.refresh;

/**
 * What TwinklingRefreshLayout calls when the user lets go of a pull past the refresh point:
 * onRefresh for a pull down at the top, onLoadMore for a pull up at the end. Override what is
 * needed; the layout stays in its busy state until finishRefreshing / finishLoadmore.
 */
public class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
