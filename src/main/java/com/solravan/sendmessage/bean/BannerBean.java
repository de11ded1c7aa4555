/*
 * Carries one banner entry as two Strings, the image address and its id, with plain accessors;
 * both stay null until set.
 */
package com.solravan.sendmessage.bean;

/***
 * 轮播图实体类
 */
public class BannerBean {

    /**
     * 轮播图地址
     */
    private String carouselFigureContent;
    /**
     * 轮播图id
     */
    private String carouselFigureId;

    public String getCarouselFigureContent() {
        return carouselFigureContent;
    }

    public void setCarouselFigureContent(String carouselFigureContent) {
        this.carouselFigureContent = carouselFigureContent;
    }

    /**
     * The id is a String, so comparisons need equals rather than ==.
     */
    public String getCarouselFigureId() {
        return carouselFigureId;
    }

    public void setCarouselFigureId(String carouselFigureId) {
        this.carouselFigureId = carouselFigureId;
    }
}
