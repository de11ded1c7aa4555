package com.solravan.sendmessage.util.wx;

import android.content.Context;
import android.util.Log;

import wechat.WeChatSignIn;

/**
 * WeChat sign-in: hands the auth code the WeChat app returned to the WeChat sign-in service and
 * reports whether it gave a token.
 */
public class WChartUtil {

    public static void getWChartToken(String code, Context context, IWchartLogin iWchartLogin) {
        WeChatSignIn.requestToken(code, new WeChatSignIn.Callback() {
            @Override
            public void onToken(String accessToken, String openId) {
                iWchartLogin.onSuccess();
            }

            @Override
            public void onRefused(String reason) {
                Log.e("WChartUtil", reason);
                iWchartLogin.onError();
            }
        });
    }

    public interface IWchartLogin {
        void onSuccess();

        void onError();
    }
}
