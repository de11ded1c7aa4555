/*
 * Loads the update bean's H5 page in a WebView and then asks the user to update the app. The bean
 * comes from the launching intent's "upData" serializable extra; if it is missing or reading it
 * throws, a forced-update default with a fixed URL is built. A forced update shows an alert whose
 * positive button opens UpDataDialog and whose negative button calls finishApp, and the back key
 * is swallowed with a toast. Otherwise a confirm dialog opens an UpDataBottomDialog: cancelling or
 * close state 1 finishes the activity, and state 10 shows the prompt again.
 */
package com.solravan.sendmessage.util.upData;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.bean.UpDataVersionBean;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.view.bottomView.UpDataBottomDialog;

public class UpDataVersionActivity extends BaseActivity {
    private WebView web_view;
    private UpDataVersionBean upDate;
    private UpDataBottomDialog upDataBottomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_data_version);
        // Set before initData, whose dialogs are built on mContext.
        mContext=this;
        try {
            // getExtras() is null when the intent has no extras; the NullPointerException then
            // lands in the catch, which builds the same default as the null branch.
            upDate = (UpDataVersionBean) getIntent().getExtras().getSerializable("upData");
            if (upDate == null) {
                upDate = new UpDataVersionBean();
                upDate.setForceUpdate(true);
                upDate.setUpdate(true);
                upDate.setAppH5Index("https://www.baidu.com");
                upDate.setAndroidAppUpdateURL("https://www.baidu.com");
            }
        }catch (Exception e){
            e.printStackTrace();
            upDate = new UpDataVersionBean();
            upDate.setForceUpdate(true);
            upDate.setUpdate(true);
            upDate.setAppH5Index("https://www.baidu.com");
            upDate.setAndroidAppUpdateURL("https://www.baidu.com");
        }


        initView();
        // Forced updates map to 2 and optional ones to 1, matching the two cases in initData.
        initData(upDate.isForceUpdate()?2:1);
    }

    private void initView() {
        web_view = findViewById(R.id.web_view);
        initWebView(web_view);


    }

    private void initWebView(WebView web_view) {
        web_view.getSettings().setDefaultTextEncodingName("UTF-8");
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不加载页面
                handler.cancel();
            }
        });
        WebSettings web_set = web_view.getSettings();
        web_set.setJavaScriptEnabled(true);
        web_set.setDomStorageEnabled(true);
        // Each open fetches the page from the network rather than the WebView cache.
        web_set.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some HTTP subresources such as images; the constant exists
            // only from Lollipop on.
            web_set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        web_view.loadUrl(upDate.getAppH5Index());
        //WebView加载web资源

    }

    private void initData(int state) {
        // Any other state shows no dialog.
        switch (state){
            case 1:
                showUpDialog();
                break;
            case 2:
                showMustUpDialog();
                break;

        }
    }

    private void showMustUpDialog() {
        DialogUtil.showAlertDialog(mContext, "版本更新", "您有新版本请及时更新", new DialogUtil.OnDialogListener<Void>() {
            @Override
            public void onPositiveButtonClick(Void aVoid) {
                // State 2 hides the dialog's title, and no close listener is set, so nothing
                // reports back to this activity.
                goUpDataing(2,upDate);
            }

            @Override
            public void onNegativeButtonClick(Void aVoid) {
                finishApp();
            }
        });
    }

    public void goUpDataing(int state, UpDataVersionBean upDate) {
        new UpDataDialog(state, upDate).showDialog(mContext);

    }

    private void showUpDialog() {
        DialogUtil.showConfirmDialog(mContext, "版本更新", "您有新版本请及时更新", new DialogUtil.OnDialogListener<Void>() {
            @Override
            public void onPositiveButtonClick(Void aVoid) {
                    // A new bottom dialog is built on each confirm, replacing the one held in the
                    // field.
                    upDataBottomDialog = new UpDataBottomDialog(1,upDate.getAndroidAppUpdateURL());
                    upDataBottomDialog.setOnclickLisner(new UpDataBottomDialog.DialogCloseLinstner() {
                        @Override
                        public void closeLinstner(int state) {
                            // Closing with state 10 calls initData(1), which shows the confirm
                            // dialog again, so the user loops back to the prompt until they finish
                            // or update.
                            if(state==1) {
                                finish();
                            }else if (state == 10) {
                                initData(1);
                            }
                        }
                    });
                    upDataBottomDialog.showDialog(mContext);
            }

            @Override
            public void onNegativeButtonClick(Void aVoid) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("UPDATA","onBackPressed");
    }

    //点击物理按键流程：onKeyDown--(long press)onKeyLongPress--onKeyUp--onBackPressed
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("UPDATA","onKeyUp");
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("UPDATA","onKeyDown");
        // 强制更新时屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // upDate is never null here, because both paths in onCreate assign it before any key
            // event.
            if (upDate.isForceUpdate()){
                Toast.makeText(getApplicationContext(),"请及时更新",Toast.LENGTH_LONG).show();
               // Returning true skips super.onKeyDown and consumes the back key while a forced
               // update is pending; other keys and optional updates take the default path.
               return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
