/*
 * Creates a WeChat API object with the app id from PayUtils and hands it each intent the activity
 * gets, both at creation and when the running activity is reused. The SDK decodes the intent and
 * calls back onReq or onResp. The screen closes either when the SDK cannot handle the intent or
 * right after onResp.
 */
package com.solravan.sendmessage.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solravan.sendmessage.util.wxPayUtil.PayListenerUtils;
import com.solravan.sendmessage.util.wxPayUtil.PayUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen the WeChat app opens with the result of a payment (WeChat finds it by this package
 * and name). It passes the result to PayListenerUtils (0 paid, -2 cancelled, anything else
 * failed) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onNewIntent reuses this field, so it depends on onCreate having run first, which Android
        // ensures for a live activity.
        api = WXAPIFactory.createWXAPI(this, PayUtils.getAppId());
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent returns this callback rather than
        // the first one.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses reach the listeners; any other response type just closes the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayListenerUtils listeners = PayListenerUtils.getInstance(this);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listeners.notifySuccess();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listeners.notifyCancel();
            } else {
                listeners.notifyError();
            }
        }
        // Runs for every response, whatever its type or code, so the screen never stays open after
        // a callback.
        finish();
    }
}
