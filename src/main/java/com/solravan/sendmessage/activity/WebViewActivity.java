/*
 * Fetches one HTML page from the server and shows it in a WebView. onCreate maps the "source"
 * extra to a type key and configures the WebView in initWebVIew. initData then posts that key with
 * the client public params to GET_WEB_URL. A reply with a positive code is parsed as WebDataBean
 * and its content is loaded as HTML, while other replies or a failed request show a toast. A
 * progress dialog covers the request and is hidden on each outcome.
 */
package com.solravan.sendmessage.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.bean.WebDataBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.ProgressDialog;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.view.TitileLayout;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    private WebView about_wv;
    private TitileLayout titleView;
    private boolean isHead;
    private ProgressDialog dialog;
    /**
     * Set only for the four known source values. Any other value leaves it null, and that null
     * goes into the request map as baseDataMessageType.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_play_video_web_view);
        isHead = getIntent().getBooleanExtra("isHead", false);
        titleView = findViewById(R.id.titleView);
        String source = getIntent().getStringExtra("source");

        if ("help".equals(source)) {

            titleView.setTitle("帮助中心");
            type = "USE_HELP";

        } else if ("xieyi".equals(source)) {

            titleView.setTitle("服务协议");
            type = "service_agreement";

        } else if ("yinsi".equals(source)) {

            titleView.setTitle("隐私政策");
            type = "privacy_policy";

        }else if ("guanyu".equals(source)) {

            titleView.setTitle("关于我们");
            type = "ABOUT_US";

        }

        titleView.hideRight();
        titleView.setTitleClickListener(new TitileLayout.TitleClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });
        about_wv = findViewById(R.id.address_wv);
        // The WebView is configured before the request starts, so its settings and client are in
        // place when the reply loads content.
        initWebVIew();
        initData();
    }

    /**
     * 显示进度条
     */
    public void showProgress() {
        // Each call builds a new dialog and overwrites the field, so hideProgress dismisses only
        // the most recent one.
        dialog = ProgressDialog.createDialog(this);
        dialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void initData() {

        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("baseDataMessageType", type);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));


        OkGo.post(new HYContent().GET_WEB_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult result = new IModel.AjaxResult(response.body(), false);

                Log.d("user", response.body());
                // A code above zero counts as success; zero or below shows the server's own
                // message instead.
                if (result.getCode() > 0) {

                    // toJavaObject maps the data object onto WebDataBean, and a null result is
                    // treated as a busy server.
                    WebDataBean webDataBean = JSONObject.toJavaObject(result.getData(), WebDataBean.class);
                    if (webDataBean != null) {

                        String content = webDataBean.getContent();
                        // Null or empty content renders a blank page. The HTML is handed over as
                        // it is, so '#' and '%' in it are not read as URL syntax.
                        about_wv.loadDataWithBaseURL(null, StringUtils.isEmpty(content)?"":content, "text/html", "UTF-8", null);
                    } else {

                        ToastUtils.show(mContext, "服务器繁忙请重试！");
                    }
                } else {
                    ToastUtils.show(mContext, result.getMsg());
                }
                // Runs after either branch, so the dialog closes whether or not content was shown.
                hideProgress();
            }

            @Override
            public void onError(Response<String> response) {
                ToastUtils.show(mContext, R.string.http_error);
                hideProgress();
            }
        });
    }

    /**
     * Pinch zoom works with no on-screen zoom buttons, and JavaScript and DOM storage are on. From
     * API 21, an HTTPS page may not load HTTP resources.
     */
    private void initWebVIew() {

        WebSettings webSettings = about_wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setDisplayZoomControls(false);


        about_wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link taps inside this WebView rather than handing them to
                // another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any load whose certificate fails, so such a page is never
                // shown.
                handler.cancel();
            }
        });

        about_wv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


    }

    /**
     * Back steps through WebView history while any exists. With no history, back finishes the
     * activity. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.i("ansen", "是否有上一个页面:" + about_wv.canGoBack());
        if (about_wv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {

            about_wv.goBack(); //goBack()表示返回webView的上一页面
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            this.finish();
        }
        // Back is always reported as handled, so the system's default back step does not run after
        // the finish() above. Other keys fall through to super.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps it from outliving the window when the activity closes
        // with the request still pending.
        hideProgress();
        about_wv.reload();
        about_wv.removeAllViews();
        about_wv.destroy();
        finish();
    }


}
