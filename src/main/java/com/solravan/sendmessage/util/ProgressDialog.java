/*
 * Builds a loading dialog entirely in code: a rounded, translucent black panel with a spinner
 * above one line of text whose wording can be changed later. The window background is made
 * transparent so only the rounded panel shows.
 */
package com.solravan.sendmessage.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和一行文字
 */
public class ProgressDialog extends Dialog {

    private final TextView tvMsg;

    public ProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features can only be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = dp(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC is 204 of 255, so the black panel is about 80 % opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(context, 8));
        layout.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        // The spinner is fixed at 40 × 40 dp, for example 120 × 120 px at density 3.
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        tvMsg = new TextView(context);
        tvMsg.setText("加载中...");
        tvMsg.setTextColor(Color.WHITE);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(context, 10);
        layout.addView(tvMsg, lp);

        setContentView(layout);
        // Outside taps do not close it, but back still does, because cancelable is left at the
        // Dialog default.
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            // getWindow can return null, so it is checked first; the transparent background
            // removes the default dialog frame around the panel.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static ProgressDialog createDialog(Context context) {
        return new ProgressDialog(context);
    }

    /*修改提示文字*/
    public void setMessage(String msg) {
        tvMsg.setText(msg);
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 gives 12 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
