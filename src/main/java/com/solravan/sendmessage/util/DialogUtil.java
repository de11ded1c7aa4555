/*
 * Offers the app's dialogs through static calls: a loading dialog tracked in two static fields,
 * OK/cancel dialogs that all go through one private builder, and a privacy-consent dialog built in
 * code. The loading dialog is stored together with the page that opened it, so a repeat call on
 * the same page keeps it, while a call from another page replaces it. Button clicks reach the
 * caller through OnDialogListener, and OnDialogEvent supplies empty defaults so a caller overrides
 * only what it needs. These calls touch views, so they belong on the main thread.
 */
package com.solravan.sendmessage.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.MyApplication;

/**
 * 对话框工具：加载中、确认、提示和隐私协议对话框
 */
public class DialogUtil {

    /*当前的加载中对话框及其页面*/
    private static ProgressDialog progressDialog;
    /**
     * The page that owns progressDialog. It lets showProgress tell a repeat call on the same page
     * from a call on a new one, and it is cleared together with the dialog.
     */
    private static Context progressContext;

    /**
     * Shows the loading dialog on the page. A dialog already showing on the same page is kept;
     * one left on another page is closed first.
     */
    public static void showProgress(Context context) {
        // Compares by reference, so only the very same Context object counts as the same page.
        if (progressDialog != null && progressDialog.isShowing() && progressContext == context) {
            return;
        }
        // Closes any earlier dialog first; otherwise the old one would stay on screen with no
        // field left pointing at it.
        hideProgress();
        progressDialog = ProgressDialog.createDialog(context);
        progressContext = context;
        progressDialog.show();
    }

    /*关闭加载中对话框；没有显示时什么也不做*/
    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The fields are cleared even when the dialog was not showing, so a dialog closed some
        // other way is forgotten too.
        progressDialog = null;
        progressContext = null;
    }

    /*修改加载中对话框的文字*/
    public static void setProgressMsg(String msg) {
        // Does nothing when no dialog exists, so text set before showProgress or after
        // hideProgress is lost.
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    /*确认对话框：确定 / 取消，可按返回键关闭*/
    public static void showConfirmDialog(Context context, String title, String msg, OnDialogListener<Void> listener) {
        showDialog(context, title, msg, true, listener);
    }

    /*提示对话框：确定 / 取消，必须选择其一*/
    public static void showAlertDialog(Context context, String title, String msg, OnDialogListener<Void> listener) {
        showDialog(context, title, msg, false, listener);
    }

    /*文字对话框：确定 / 取消，cancelable 决定能否按返回键或点外部关闭*/
    public static void showTextDialog(Context context, String title, String msg, boolean cancelable, OnDialogListener<Void> listener) {
        showDialog(context, title, msg, cancelable, listener);
    }

    private static void showDialog(Context context, String title, String msg, boolean cancelable, OnDialogListener<Void> listener) {
        // Both buttons close the dialog as AlertDialog buttons do. The listener receives null
        // since its type is Void, and a null listener leaves just that closing.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositiveButtonClick(null);
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (listener != null) {
                        listener.onNegativeButtonClick(null);
                    }
                })
                .show();
    }

    /**
     * The privacy consent dialog. The two agreement links give 0 (服务协议) and 1 (隐私政策) to
     * the callback and leave the dialog open; "不同意" gives 2 and closes it; "同意" stores the
     * consent (is_tongyi_yixie) and closes it.
     */
    public static void showYinSiDialog(Context context, OnDialogEvent<Integer> event) {
        // All sizes go through dp; for example, 20 dp is 40 px on a density-2 screen.
        int padding = dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, dp(context, 10), padding, 0);

        TextView tvContent = new TextView(context);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvContent.setTextColor(Color.parseColor("#333333"));
        tvContent.setText("欢迎使用" + context.getString(R.string.app_name) + "！\n"
                + "在使用前，请您仔细阅读并充分理解《服务协议》和《隐私政策》。"
                + "我们会按照协议收集、使用您的信息，用于登录、发布信息、定位和联系客服等功能。\n"
                + "点击“同意”即表示您已阅读并同意上述协议；如不同意，将无法使用本应用。");
        layout.addView(tvContent);

        LinearLayout links = new LinearLayout(context);
        links.setOrientation(LinearLayout.HORIZONTAL);
        links.setGravity(Gravity.CENTER);
        links.setPadding(0, dp(context, 10), 0, 0);
        layout.addView(links);

        // Not cancelable, so neither back nor an outside tap closes it; only the two buttons do.
        // "不同意" reports 2 through onPositiveButtonClick, not onNegativeButtonClick, so the handler
        // must branch on the value.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("服务协议和隐私政策")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("同意", (d, which) -> {
                    // Agreeing only stores the flag: the event is not called, so the caller learns
                    // of consent by reading is_tongyi_yixie.
                    MyApplication.editor.putBoolean("is_tongyi_yixie", true);
                    MyApplication.editor.commit();
                })
                .setNegativeButton("不同意", (d, which) -> event.onPositiveButtonClick(2))
                .create();

        // Link taps report 0 and 1 through the same onPositiveButtonClick as "不同意", and they leave
        // the dialog open.
        links.addView(linkView(context, "《服务协议》", () -> event.onPositiveButtonClick(0)));
        links.addView(linkView(context, "《隐私政策》", () -> event.onPositiveButtonClick(1)));
        dialog.show();
    }

    private static TextView linkView(Context context, String text, Runnable onClick) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.parseColor("#2B4FCD"));
        int padding = dp(context, 8);
        tv.setPadding(padding, padding, padding, padding);
        tv.setOnClickListener(v -> onClick.run());
        return tv;
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28.0, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 对话框按钮回调
     */
    public interface OnDialogListener<T> {
        void onPositiveButtonClick(T data);

        void onNegativeButtonClick(T data);
    }

    /**
     * 对话框回调，只需重写用到的方法
     */
    public static class OnDialogEvent<T> implements OnDialogListener<T> {
        @Override
        public void onPositiveButtonClick(T data) {
        }

        @Override
        public void onNegativeButtonClick(T data) {
        }
    }
}
