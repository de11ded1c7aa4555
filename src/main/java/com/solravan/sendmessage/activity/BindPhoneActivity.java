/*
 * Lets a user move the account to a new phone number using an SMS code and two further server
 * calls. Tapping the request button posts userId and the new number to get a code, and on success
 * restarts a countdown that relabels the button and blocks repeat requests through isClick until
 * it stops. Tapping submit checks the code's length, posts it for validation, and only if that
 * passes posts the confirmation, after which the screen returns result 1000 and closes. Every
 * request carries the client public parameters, and a response code above zero is treated as
 * success.
 */
package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.downTime.MCountDownTimer;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机.
 */
public class BindPhoneActivity extends BaseActivity {

    /**
     * Also shows the countdown text while a code request is blocked.
     */
    private Button request_code;  //获取验证码
    private String userId;
    /**
     * True when a new code may be requested; each tick sets it false and onStop sets it back to
     * true.
     */
    private boolean isClick = true;
    private int status = 1;
    private EditText et_phone;
    private EditText et_new_code;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private MCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_bind_phone);
        initView();
        // Read from app settings with "" when absent, and sent unchanged in every request below.
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        countDownTimer = new MCountDownTimer();
        countDownTimer.setOnCountDownListener(new MCountDownTimer.OnCountDownListener() {

            @Override
            public void onStop() {
                // The null check keeps a late timer callback from touching a missing button;
                // stopping restores the label and allows new requests.
                if (request_code != null) {
                    request_code.setText("获取验证码");
                    isClick = true;
                }

            }

            @Override
            public void onTick(long secondsLeft) {

                if (request_code != null) {
                    request_code.setText("获取验证码");
                    String msg = String.format("发送中(%s)", secondsLeft);
                    request_code.setText(msg);
                    isClick = false;
                }

            }
        });


    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText("更换绑定手机号");

        request_code = findViewById(R.id.request_code);
        et_phone = findViewById(R.id.et_phone);
        et_new_code = findViewById(R.id.et_new_code);

        findViewById(R.id.titleLayLeft).setOnClickListener(v -> finish());

        // Goes through requestCode, which ignores taps while the countdown runs.
        request_code.setOnClickListener(v -> requestCode());

        findViewById(R.id.btn_submit).setOnClickListener(v -> yanzhengCode());


    }

    private void yanzhengCode() {
        // Only the length is checked: "12" is rejected and "123" is sent; the content is not
        // checked.
        if (et_new_code.getText().length() <= 2) {
            ToastUtils.show(mContext, "请输入正确的验证码");
            return;
        }
        yanzhengByHttp(et_new_code.getText().toString());
    }

    private void yanzhengByHttp(String validateCode) {

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("validateCode", validateCode);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));

        // Only userId and the code are sent; the new number went with the earlier code request.
        OkGo.<String>post(new HYContent().NEW_PHONE_YANZHENG_CODE_URL).params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body());

                        // The confirmation call runs only after the code is accepted.
                        if (result.getCode() > 0) {
                            submit();
                        } else {
                            ToastUtils.show(mContext, result.getMsg());
                        }

                    }
                });
    }

    /**
     * Sends no code or phone number; it is only reached after a successful validation.
     */
    private void submit() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));

        OkGo.<String>post(new HYContent().SUBMIT_PHONE_YANZHENG_CODE_URL).params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body());

                        if (result.getCode() > 0) {
                            // Result code 1000 tells the calling screen the number was changed.
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.show(mContext, result.getMsg());
                        }

                    }
                });
    }

    private void requestCode() {
        if (!isClick) {
            return;
        }

        String phone = et_phone.getText().toString();

        // Only emptiness is checked, so any non-empty text is sent as newPhone.
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(mContext, "手机号码不能为空！");
            return;
        }
        getVCode(phone);


    }

    private void getVCode(String userPhone) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("newPhone", userPhone);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));

        OkGo.<String>post(new HYContent().NEW_PHONE_CODE_URL).params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body());

                        if (result.getCode() > 0) {
                            // Cancelling first stops any running countdown before a new one
                            // starts.
                            countDownTimer.cancel();
                            countDownTimer.start();
                            ToastUtils.show(mContext, "发送验证码成功！");

                        } else {
                            // On failure the timer is not started, so the button stays available.
                            ToastUtils.show(mContext, result.getMsg());
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks end once the screen is destroyed.
        countDownTimer.cancel();
    }
}
