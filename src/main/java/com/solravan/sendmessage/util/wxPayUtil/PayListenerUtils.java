package com.solravan.sendmessage.util.wxPayUtil;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the screens waiting for a payment result and tells each of them how the payment ended.
 * WXPayEntryActivity reports WeChat's answer here; PayUtils reports a payment it could not start.
 */
public class PayListenerUtils {

    private static PayListenerUtils instance;

    private final List<PayResultListener> listeners = new CopyOnWriteArrayList<>();

    private PayListenerUtils() {
    }

    public static synchronized PayListenerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PayListenerUtils();
        }
        return instance;
    }

    public void addListener(PayResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PayResultListener listener) {
        listeners.remove(listener);
    }

    public void notifySuccess() {
        for (PayResultListener listener : listeners) {
            listener.onPaySuccess();
        }
    }

    public void notifyError() {
        for (PayResultListener listener : listeners) {
            listener.onPayError();
        }
    }

    public void notifyCancel() {
        for (PayResultListener listener : listeners) {
            listener.onPayCancel();
        }
    }
}
