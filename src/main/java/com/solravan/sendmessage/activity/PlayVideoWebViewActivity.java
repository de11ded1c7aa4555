/*
 * Shows the page named by the webUrl extra in a WebView. The title is chosen from the source
 * extra, or taken from the title extra when source matches none of the known values. JavaScript
 * and DOM storage are on, the cache is not used, mixed content is refused from Lollipop on, and
 * pages with certificate errors are not loaded. Back walks the WebView history before closing the
 * screen, and onDestroy tears the WebView down.
 */
package com.solravan.sendmessage.activity;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.httpUtil.LoadingView;
import com.solravan.sendmessage.view.TitileLayout;

public class PlayVideoWebViewActivity extends BaseActivity {

    private boolean isHead;
    private WebView about_wv;
    private String webUrl;
    private LoadingView loadingView;
    private TitileLayout titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video_web_view);
        isHead = getIntent().getBooleanExtra("isHead", false);
        titleView = findViewById(R.id.titleView);
        String source = getIntent().getStringExtra("source");
        if ("help".equals(source)) {
            titleView.setTitle("帮助中心");
        } else if ("xieyi".equals(source)) {
            titleView.setTitle("用户协议");
        } else if ("yinsi".equals(source)) {
            titleView.setTitle("隐私协议");
        } else if ("login".equals(source)) {
            titleView.setTitle("软件更新");
        } else if ("message".equals(source)) {
            titleView.setTitle("消息");
        } else {
            // A missing or unknown source falls back to the title extra, and to an empty title
            // when StringUtils.isEmpty reports that extra empty.
            String title = getIntent().getStringExtra("title");
            if (!StringUtils.isEmpty(title)) {
                titleView.setTitle(title);
            } else {
                titleView.setTitle("");
            }
        }

        // This value is passed unchanged to loadUrl at the end of onCreate.
        webUrl = getIntent().getStringExtra("webUrl");

        // The right action is hidden, and only the left click has an effect, which closes the
        // screen.
        titleView.hideRight();
        titleView.setTitleClickListener(new TitileLayout.TitleClickListener() {
            @Override
            public void onTitleClick() {

            }

            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        loadingView = findViewById(R.id.loading_v);
        about_wv = findViewById(R.id.address_wv);
        about_wv.getSettings().setDefaultTextEncodingName("UTF-8");//解决乱码

        //设置Web视图
        about_wv.setWebViewClient(new PlayVideoWebViewActivity.HelloWebViewClient());
        //启用支持javascript
        WebSettings settings = about_wv.getSettings();
        settings.setJavaScriptEnabled(true);  //支持js
        settings.setDomStorageEnabled(true);  //开启本地DOM存储

        // LOAD_NO_CACHE fetches every resource from the network, so each visit gets the current
        // page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容

        // setMixedContentMode exists only from API 21. NEVER_ALLOW blocks http resources inside
        // https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        about_wv.loadUrl(webUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("ansen", "是否有上一个页面:" + about_wv.canGoBack());
        // Back first walks the page history. When there is no earlier page, the activity closes.
        // Other keys get the default handling.
        if (about_wv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            about_wv.goBack();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }
        // Returning true for back stops the default back handling, so only the steps above take
        // effect. Other keys return whatever the superclass gives.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

    }

    //Web视图
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时取消加载
            handler.cancel();
        }

    }

    /**
     * 销毁WebView
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls run after super.onDestroy. Once destroy has run, the WebView must not be
        // used again.
        about_wv.reload();
        about_wv.removeAllViews();
        about_wv.destroy();
        finish();
    }
}
