/*
 * Carries no data; HomeFragment2 reacts to each one by scrolling to the top and reloading.
 */
package com.solravan.sendmessage.event;

// 首页数据刷新事件
public class HomeEvent {
    public HomeEvent() {
    }
}
