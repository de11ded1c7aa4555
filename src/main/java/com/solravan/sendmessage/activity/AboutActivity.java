/*
 * Shows the about screen: onCreate sets the title, wires the back button and labels the installed
 * version, and onClick routes taps on the listed rows to other screens by view id, giving
 * WebViewActivity a "source" extra of xieyi, yinsi or help, or shows a toast for the about row.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.util.APKVersionCodeUtils;
import com.solravan.sendmessage.util.ToastUtils;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

    /**
     * Reused by the branches that open the password, phone and help screens; the two agreement
     * branches build a local Intent instead.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must be set before getVerName below, which reads the version through this context.
        mContext = this;

        TextView title = findViewById(R.id.title);
        title.setText("关于我们");

        findViewById(R.id.titleLayLeft).setOnClickListener(v -> finish());
        String versionName = APKVersionCodeUtils.getVerName(mContext);
        ((TextView) findViewById(R.id.tv_versionName)).setText("版本：" + versionName);
    }

    /**
     * Compares the clicked view's id against each row id in turn; an id that matches none of them
     * does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ll_set_psw) {// 设置登录密码
            mIntent = new Intent(mContext, EditPasswordActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_reset_bind_phone) {// 重新绑定手机
            mIntent = new Intent(mContext, ReSetPasswordActivity.class);
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_fuwu) {//使用服务协议
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("source", "xieyi");
            startActivity(intent);
        } else if (v.getId() == R.id.ll_yinsi) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("source", "yinsi");
            startActivity(intent);
        } else if (v.getId() == R.id.ll_bangzhu) {//帮助与反馈
            mIntent = new Intent(mContext, WebViewActivity.class);
            mIntent.putExtra("source", "help");
            startActivity(mIntent);
        } else if (v.getId() == R.id.ll_about) {
            // Only shows a fixed message; no version lookup is made here.
            ToastUtils.show(mContext, "已经是最新版本了");
        }
    }
}
