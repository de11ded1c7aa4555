/*
 * Shows the activity_send_message layout and makes the title bar's back area close the screen; no
 * other views, data or requests are handled here.
 */
package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;

public class SendMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        final LinearLayout titleLayLeft = findViewById(R.id.titleLayLeft);  //标题栏返回按钮
        titleLayLeft.setOnClickListener(v -> finish());
    }
}
