package com.solravan.sendmessage.util.wxPayUtil;

/**
 * Told how a payment started through PayUtils ended.
 */
public interface PayResultListener {
    void onPaySuccess();

    void onPayError();

    void onPayCancel();
}
