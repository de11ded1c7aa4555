/*
 * Wraps a single String, the start page image address, with a plain getter and setter; it stays
 * null until set.
 */
package com.solravan.sendmessage.bean;

/**
 * 跳过图片实体类
 */
public class SkipImageBean {
    /*启动页*/
    private String appStartPageImg;

    public String getAppStartPageImg() {
        return appStartPageImg;
    }

    public void setAppStartPageImg(String appStartPageImg) {
        this.appStartPageImg = appStartPageImg;
    }



}
