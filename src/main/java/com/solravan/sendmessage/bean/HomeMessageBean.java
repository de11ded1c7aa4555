/*
 * Models one row of a multi-type RecyclerView list: the item type chosen at construction says
 * which of the three lists the row is meant to carry. getItemType, required by MultiItemEntity, is
 * what a multi-type adapter reads to pick the layout for the row; lists that are not set stay
 * null.
 */
package com.solravan.sendmessage.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Desc:RecycleView首页消息基本实体
 */
public class HomeMessageBean implements MultiItemEntity {
    /**
     * The three codes only need to differ; a multi-type adapter pairs each with its own layout.
     */
    public static final int TYPE_BANNER = 100;
    public static final int TYPE_MENU = 200;
    public static final int TYPE_MESSAGE = 300;
    private int itemType;
    private List<HealthyRegimenList> messageList;
    private List<CarouselFigureList> bannerList;
    private List<JiuGongGeBean> menuList;

    public HomeMessageBean(int itemType) {
        this.itemType = itemType;
    }

    public List<HealthyRegimenList> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<HealthyRegimenList> messageList) {
        this.messageList = messageList;
    }

    public List<CarouselFigureList> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<CarouselFigureList> bannerList) {
        this.bannerList = bannerList;
    }

    public List<JiuGongGeBean> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<JiuGongGeBean> menuList) {
        this.menuList = menuList;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
