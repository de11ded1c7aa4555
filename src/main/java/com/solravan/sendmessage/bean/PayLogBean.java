/*
 * Carries one payment record entirely as text: order number, payment method, amount in yuan,
 * payment-state text and creation time. Nothing is parsed or checked here, so each value comes
 * back exactly as it was set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:一条支付记录
 */
public class PayLogBean {

    /*订单编号*/
    private String orderNo;
    /*支付方式*/
    private String paymentMethod;
    /*金额（元）*/
    private String amountYuan;
    /*支付状态*/
    private String payStateStr;
    /*支付时间*/
    private String createTime;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getAmountYuan() {
        return amountYuan;
    }

    /**
     * The amount stays a String, so any sum or comparison needs parsing by the caller.
     */
    public void setAmountYuan(String amountYuan) {
        this.amountYuan = amountYuan;
    }

    public String getPayStateStr() {
        return payStateStr;
    }

    public void setPayStateStr(String payStateStr) {
        this.payStateStr = payStateStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
