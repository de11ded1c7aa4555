/*
 * Plain holder for one carousel picture, with an id and an image address kept as text. Both are
 * null until set, and there is no logic beyond get and set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:首页轮播图
 */
public class CarouselFigureList {

    /*轮播图ID*/
    private String id;
    /*图片地址*/
    private String imgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
