/*
 * Holds the values returned when a WeChat Pay order is placed (app id, merchant number, prepay id,
 * nonce, timestamp and signature) plus the app's own payment and order ids. Every value is a
 * String with a getter and setter, and nothing here checks or recomputes the signature, so the
 * values are handed on exactly as they were set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:微信支付下单返回的数据（package 字段由调用处直接读取）
 */
public class WXPayBean {

    /*应用ID*/
    private String appid;
    /*商户号*/
    private String partnerid;
    /*预支付交易会话ID*/
    private String prepayid;
    /*随机字符串*/
    private String noncestr;
    /*时间戳*/
    private String timestamp;
    /*签名*/
    private String sign;
    /*支付ID*/
    private String payId;
    /*订单ID*/
    private String orderId;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * The timestamp stays text and is never converted to a number here.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
