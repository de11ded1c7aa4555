/*
 * Groups the home screen's base data into one object: a new-message flag, the shared
 * AppParameterConfiguration and three lists for the carousel, the regimens and the jgg grid. Each
 * field has only a plain getter and setter, so the lists are handed out and stored by reference
 * and stay null until a setter fills them.
 */
package com.solravan.sendmessage.bean;

import java.util.List;

/**
 * 此对象数据为首页基础信息
 */
public class HeadBean {
    /*是否有新消息*/
    private boolean newMsgYesNo;
    /**
     * app的一些公用参数，可通过此接口获取
     */
    private AppParameterConfiguration appParameterConfiguration;

    /*获取轮播图列表*/
    private List<CarouselFigureList> carouselFigureList;

    /*健康方案列表*/
    private List<HealthyRegimenList> healthyRegimenList;

    /*九宫格*/
    private List<JiuGongGeBean> jgg;

    public List<JiuGongGeBean> getJgg() {
        return jgg;
    }

    public void setJgg(List<JiuGongGeBean> jgg) {
        this.jgg = jgg;
    }

    /**
     * The flag is a primitive, so it reads false until set rather than null.
     */
    public boolean isNewMsgYesNo() {
        return newMsgYesNo;
    }

    public void setNewMsgYesNo(boolean newMsgYesNo) {
        this.newMsgYesNo = newMsgYesNo;
    }

    public AppParameterConfiguration getAppParameterConfiguration() {
        return appParameterConfiguration;
    }

    public void setAppParameterConfiguration(AppParameterConfiguration appParameterConfiguration) {
        this.appParameterConfiguration = appParameterConfiguration;
    }

    public List<CarouselFigureList> getCarouselFigureList() {
        return carouselFigureList;
    }

    public void setCarouselFigureList(List<CarouselFigureList> carouselFigureList) {
        this.carouselFigureList = carouselFigureList;
    }

    public List<HealthyRegimenList> getHealthyRegimenList() {
        return healthyRegimenList;
    }

    public void setHealthyRegimenList(List<HealthyRegimenList> healthyRegimenList) {
        this.healthyRegimenList = healthyRegimenList;
    }


}
