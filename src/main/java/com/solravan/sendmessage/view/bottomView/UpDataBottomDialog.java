/*
 * Shows a bottom sheet whose WebView loads webUrl, and turns any download the page starts into an
 * update run by UpdateManager. On Android O and later the download first checks whether the app
 * may install packages; if not, it opens the settings screen for that permission and drops the
 * download. state controls closing: with 1 the close button is visible and reports state 1 through
 * the listener before dismissing. Every dismissal also reports 10 through the dismiss listener, so
 * a close tap with state 1 delivers 1 and then 10. Set the listener with setOnclickLisner to
 * receive these.
 */
package com.solravan.sendmessage.view.bottomView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.util.upData.UpdateManager;

public class UpDataBottomDialog {

    /**
     * Only 1 shows the close button; any other value hides it.
     */
    private final int state;
    private final String webUrl;
    private View contentView;
    private Context mContext;
    private BottomSheetDialog bottomSheetDialog;
    private RelativeLayout re_webview;
    private WebView web_view;
    private View iv_close;

    public UpDataBottomDialog(int state, String webUrl) {
        this.state = state;
        this.webUrl = webUrl;
    }

    private DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url,
                                    String userAgent,
                                    String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = mContext.getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    startInstallPermissionSettingActivity();
                    // Returning here drops this download; after granting the permission, the
                    // download has to be started again from the page.
                    return;
                } else {
                    udpate(url);
                }
            } else {
                udpate(url);
            }

        }
    };

    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        // NEW_TASK lets the settings screen start even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    public void udpate(String url) {
        UpdateManager dataManager = new UpdateManager(mContext, mContext, url);
        dataManager.checkUpdate();
    }

    public View showDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.up_data_h5_pager, null);
        mContext = context;
        initView(contentView);

        bottomSheetDialog = new BottomSheetDialog(mContext);
        contentView.post(new Runnable() {
            @Override
            public void run() {
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from(bottomSheetDialog.findViewById(R.id.design_bottom_sheet));
                mBehavior.setHideable(false);
            }
        });
        bottomSheetDialog.setContentView(contentView);
        bottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        //设置背景色
        //设置点击外部为不可取消
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.show();
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        // Fires on every way the sheet is dismissed, so the listener gets 10 whether or not the
        // close button was used.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mdialogLinstner != null)
                    mdialogLinstner.closeLinstner(10);

            }
        });
        // Runs after initView, because it needs web_view to be assigned.
        initWebView();
        return contentView;
    }

    public boolean isShow() {
        return bottomSheetDialog.isShowing();
    }

    /**
     * Null until setOnclickLisner is called; both places that use it check for null first.
     */
    DialogCloseLinstner mdialogLinstner;

    public interface DialogCloseLinstner {
        void closeLinstner(int state);
    }

    private void initView(View view) {
        re_webview = view.findViewById(R.id.re_webview);
        web_view = view.findViewById(R.id.web_view);
        iv_close = view.findViewById(R.id.iv_close);

        if (state == 1) {
            iv_close.setVisibility(View.VISIBLE);
        } else {
            iv_close.setVisibility(View.GONE);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialogLinstner != null) {
                    if (state == 1) {
                       // Reports state 1 here; the dismiss below then triggers the dismiss
                       // listener, which reports 10.
                       mdialogLinstner.closeLinstner(state);
                    }
                }
                bottomSheetDialog.dismiss();
            }
        });
    }

    private void initWebView() {
        web_view.getSettings().setDefaultTextEncodingName("UTF-8");
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves loading to the WebView.
                if (url == null) return false;
                // http and https links stay inside the WebView.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return false;
                }
                // Other schemes go to the system as ACTION_VIEW; if no app can open them, the
                // exception is caught and a toast is shown. Returning true stops the WebView from
                // loading them itself.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(mContext, "暂无应用打开此链接", Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Refuse pages whose certificate cannot be verified
                handler.cancel();
            }

        });
        web_view.setDownloadListener(downloadListener);
        WebSettings webSetting = web_view.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each opening fetch the page again instead of reading a cached copy.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, http resources are never loaded into an https page.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Loaded last, so the client, download listener and settings above already apply to the
        // first page.
        web_view.loadUrl(webUrl);
    }

    public void setOnclickLisner(DialogCloseLinstner mdialogLinstner) {
        this.mdialogLinstner = mdialogLinstner;
    }


}
