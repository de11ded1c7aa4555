/*
 * Shows an HTML string, passed in the html intent extra, inside a WebView under a title bar whose
 * left button closes the screen and whose right button is hidden.
 */
package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.view.TitileLayout;

public class HtmlWebViewActivity extends AppCompatActivity {

    private TitileLayout title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_web_view);

        initViews();

    }

    private void initViews() {
        title = findViewById(R.id.titleView);
        title.setTitleClickListener(new TitileLayout.TitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onTitleClick() {

            }
        });
        title.hideRight();
        webView = findViewById(R.id.wb);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL the WebView uses about:blank as the base, so relative links in the
        // HTML have no site to resolve against; the text is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
    }
}
