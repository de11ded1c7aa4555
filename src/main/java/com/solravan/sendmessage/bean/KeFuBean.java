/*
 * Holds a customer-service reply as three nullable Strings, the content, the phone number and the
 * service time, each with a plain getter and setter.
 */
package com.solravan.sendmessage.bean;

/**
 * 客服返回数据类型
 */
public class KeFuBean {

    /**
     * 内容
     */
    private String content;
    /**
     * APP后台-服务电话
     */
    private String customerServicePhone;
    /**
     * 服务时间
     */
    private String serviceTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The phone number stays a String, so it keeps any prefix, spaces or dashes exactly as
     * received.
     */
    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        this.customerServicePhone = customerServicePhone;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }
}
