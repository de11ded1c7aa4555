/*
 * Holds shared app parameters as five nullable String fields, each read and written through a
 * plain getter and setter pair with no validation or conversion. Any field left unset returns null
 * from its getter.
 */
package com.solravan.sendmessage.bean;

/**
 * app的一些公用参数，可通过此接口获取
 */
public class AppParameterConfiguration {

    /*app启动页图片*/
    private String appStartPageImg;
    /*APP后台-客服服务时间*/
    private String customerServiceHours;
    /*APP后台-客服微信号*/
    private String customerWxNum;
    /*APP后台-客服微信二维码*/
    private String wechatCustomerServiceQrCode;

    /**
     * Stored as a String, so any formatting such as leading zeros or separators is kept exactly as
     * given.
     */
    private String customerNumber;

    /**
     * The getters return the stored reference as is; nothing is trimmed or checked.
     */
    public String getAppStartPageImg() {
        return appStartPageImg;
    }

    public void setAppStartPageImg(String appStartPageImg) {
        this.appStartPageImg = appStartPageImg;
    }

    public String getCustomerServiceHours() {
        return customerServiceHours;
    }

    public void setCustomerServiceHours(String customerServiceHours) {
        this.customerServiceHours = customerServiceHours;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerWxNum() {
        return customerWxNum;
    }

    public void setCustomerWxNum(String customerWxNum) {
        this.customerWxNum = customerWxNum;
    }

    public String getWechatCustomerServiceQrCode() {
        return wechatCustomerServiceQrCode;
    }

    public void setWechatCustomerServiceQrCode(String wechatCustomerServiceQrCode) {
        this.wechatCustomerServiceQrCode = wechatCustomerServiceQrCode;
    }

}
