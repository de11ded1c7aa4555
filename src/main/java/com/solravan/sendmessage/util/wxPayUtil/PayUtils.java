package com.solravan.sendmessage.util.wxPayUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * Starts a payment. Type 1 is WeChat Pay: the order the server prepared (app_id, partner_id,
 * prepay_id, package, nonce_str, timestamp, sign) goes to the WeChat app as a PayReq, and the
 * answer comes back through WXPayEntryActivity. When the request can't be handed to WeChat
 * (WeChat not installed, or the SDK refuses it), the listeners hear onPayError.
 */
public class PayUtils {

    public static final int TYPE_WX_PAY = 1;

    private static PayUtils instance;
    /**
     * The WeChat app id of the last payment; WXPayEntryActivity needs it to read the answer.
     */
    private static String appId;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PayUtils(context);
        }
        return instance;
    }

    public static String getAppId() {
        return appId;
    }

    public void pay(int type, HashMap<String, String> params) {
        if (type == TYPE_WX_PAY && sendWxPay(params)) {
            return;
        }
        mainHandler.post(() -> PayListenerUtils.getInstance(context).notifyError());
    }

    private boolean sendWxPay(HashMap<String, String> params) {
        appId = params.get("app_id");
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            Log.e("PayUtils", "WeChat is not installed");
            return false;
        }
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = params.get("partner_id");
        req.prepayId = params.get("prepay_id");
        req.packageValue = params.get("package");
        req.nonceStr = params.get("nonce_str");
        req.timeStamp = params.get("timestamp");
        req.sign = params.get("sign");
        boolean sent = api.sendReq(req);
        if (!sent) {
            Log.e("PayUtils", "WeChat did not take the pay request");
        }
        return sent;
    }
}
