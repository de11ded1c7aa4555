/*
 * Opens a remote agreement page in a WebView. initView configures the WebView and reads the
 * "souce" extra into a field that initWebUrl then reads. initView must therefore run first, or the
 * service agreement would always be chosen.
 */
package com.solravan.sendmessage.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.view.TitileLayout;

/**
 * Shows one of two agreement pages, app/privacyAgreement.html or app/userAgreement.html under the
 * base address in the setting "agreement_address". A "souce" extra equal to "yinsi" picks the
 * privacy page; anything else, including a missing extra, picks the service agreement.
 */
public class WebYinSiActivity extends BaseActivity {

    private WebView webView;
    private String yinsixieyi;
    private String souce;
    private TitileLayout tl_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_yin_si);
        mContext=this;
        initView();
        initWebUrl();
    }

    private void initView() {
        webView=findViewById(R.id.webView);
        tl_title=findViewById(R.id.tl_title);
        tl_title.hideRight();

        // Only the left title button is handled, and it closes the screen.
        tl_title.setTitleClickListener(new TitileLayout.TitleClickListenerA() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        // Sets the encoding used when the page does not declare its own.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        Log.e("=======","-----------------------------"+getPackageName());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops a page whose certificate fails from loading at all.
                handler.cancel();
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches the page from the network each time, so an updated agreement shows
        // on the next visit.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The key is spelled "souce". A caller using any other spelling gets the service
        // agreement.
        souce = getIntent().getStringExtra("souce");
        if("yinsi".equals(souce)){
            tl_title.setTitle("隐私政策");
        }else {
            tl_title.setTitle("服务协议");
        }

    }


    private void initWebUrl(){
        // The relative path is appended straight to the stored base, so a stored value must end
        // with a slash; the default here does.
        String base = MyApplication.mSettings.getString("agreement_address", "http://www.agreements.example/");
        if("yinsi".equals(souce)){
            webView.loadUrl(base + "app/privacyAgreement.html");
        }else{
            webView.loadUrl(base + "app/userAgreement.html");

        }

    }
}
