/*
 * Runs the launch screen and then opens the next screen. onCreate blanks two stored city keys and
 * requests a start image from GET_IMG_URL. A success reply with an image shows it and starts a
 * countdown on the skip label, and the countdown's end opens the next screen. A success reply with
 * no data or no image, or a failed request, moves on at once. The skip label can move on at any
 * moment, and the isFinishing checks keep a late reply from opening a second screen.
 */
package com.solravan.sendmessage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.SkipImageBean;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class WelComeActivity extends BaseActivity {

    private TextView tvSkip;

    /**
     * Length of the image countdown in milliseconds: three seconds, with one-second ticks.
     */
    public static final int AD_TIME_OUT = 3000;

    private CountDownTimer mTimer;


    Intent intent;

    private ImageView iv_logo;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true)
                .init();
        setContentView(R.layout.activity_wel_come);
        tvSkip = findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainActivity();
            }
        });

        iv_logo = findViewById(R.id.iv_logo);

        // Both city keys are set to empty strings on every launch, and commit() writes them before
        // the request starts.
        MyApplication.editor.putString("city_location_name", "");
        MyApplication.editor.putString("city_name", "");
        MyApplication.editor.commit();

        requestUrl();
    }


    private void startSkipCountdown() {
        // onTick also fires right after start(), so the label shows a count before the first
        // second passes.
        mTimer = new CountDownTimer(AD_TIME_OUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 2999 ms shows as 2s.
                tvSkip.setText("跳过 " + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                goToMainActivity();
            }
        };
        mTimer.start();
    }

    private void startTime() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = "0";
                handler.sendMessage(msg);
            }
        }, 3000);//3000毫秒之后执行timertask
    }

    /**
     * Without a stored true "isloginac" flag, the login screen opens. finish() then removes this
     * screen from the back stack.
     */
    private void goToMainActivity() {
        if (MyApplication.mSettings.getBoolean("isloginac", false)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, HYLoginActivity.class);

        }
        startActivity(intent);
        finish();
    }

    private void requestUrl() {

        HashMap params = new HashMap();
        OkGo.post(new HYContent().GET_IMG_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Skip may have opened the next screen already.
                if (isFinishing()) {
                    return;
                }
                IModel.AjaxResult result = new IModel.AjaxResult(response.body());
                String status = result.getStatus();
                LogUtils.d("GGG 图片数据: " + result);

                if (status.equals("success")) {
                    // No data means there is no image to show, so the next screen opens straight
                    // away.
                    if (result.getData() == null) {
                        goToMainActivity();
                        return;
                    }
                    SkipImageBean data = JSON.parseObject(result.getData().toString()
                            ,SkipImageBean.class);
                    if (data.getAppStartPageImg() == null || data.getAppStartPageImg().isEmpty()) {
                        goToMainActivity();
                        return;
                    }
                    // The countdown starts at once, not when Glide finishes loading, so a slow
                    // image shows for less than three seconds.
                    Glide.with(mContext).load(data.getAppStartPageImg()).into(iv_logo);
                    startSkipCountdown();

                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                LogUtils.d("GGG onError");
                // A failed request goes straight on without showing an image, unless skip has
                // done so already.
                if (!isFinishing()) {
                    goToMainActivity();
                }
            }
        });
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running countdown from opening another screen once this activity
        // is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
