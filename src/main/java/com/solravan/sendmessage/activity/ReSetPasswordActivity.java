/*
 * Lets the user request a verification code and submit it, then opens BindPhoneActivity once the
 * server accepts the code. The user id, login name and a phone flag are read from
 * MyApplication.mSettings in onCreate. The code-request button is managed by a countdown timer:
 * its listener rewrites the button text on each tick and flips isClick, which requestCode checks
 * before sending anything. Submitting posts the code to the server, and a positive reply starts
 * BindPhoneActivity with request code 1000. A matching result of 1000 closes this screen, and
 * onDestroy cancels the timer.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 重置手机号
 *
 */
public class ReSetPasswordActivity extends BaseActivity {

    private EditText et_phone,et_old_code;
    private Button request_code;
    /**
     * Filled from settings in onCreate, each with an empty-string default when the key is absent;
     * isPhone is only ever compared against the literal "true".
     */
    private String userId, userPhone,isPhone;
    private MCountDownTimer countDownTimer;
    /**
     * Gate for requestCode. It starts true so the first tap goes through, turns false on every
     * tick and turns true again when the timer stops.
     */
    private boolean isClick = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_re_set_password);
        initView();
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        userPhone = MyApplication.mSettings.getString("LOGIN_NAME", "");
        isPhone = MyApplication.mSettings.getString(HYContent.IsPhone, "");
        countDownTimer = new MCountDownTimer();
        countDownTimer.setOnCountDownListener(new MCountDownTimer.OnCountDownListener() {

            @Override
            public void onTick(long secondsLeft) {
                if (request_code != null) {
                    request_code.setText("获取验证码");
                    // The formatted text replaces the label set just above, so the button shows
                    // the remaining seconds; for example, 42 gives "发送中(42)".
                    String formatTimer = String.format("发送中(%s)", secondsLeft);
                    request_code.setText(formatTimer);
                    isClick = false;
                }
            }

            @Override
            public void onStop() {
                if (request_code != null)  {
                    request_code.setText("获取验证码");
                    // Re-opens the gate so the next tap on request_code can send again.
                    isClick = true;
                }
            }

        });
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        et_phone = findViewById(R.id.et_phone);
        et_old_code = findViewById(R.id.et_old_code);
        title.setText("更换绑定手机号");
        final LinearLayout titleLayLeft = findViewById(R.id.titleLayLeft);  //标题栏返回按钮
        titleLayLeft.setOnClickListener(v -> finish());
        request_code = findViewById(R.id.request_code);
        request_code.setOnClickListener(v -> requestCode());
        findViewById(R.id.btn_submit).setOnClickListener(v->{
            yanzhengCode();
        });
    }

    private void yanzhengCode() {
        // Only the length is checked: "12" is rejected and "123" accepted, with no upper bound and
        // no digit check.
        if (et_old_code.getText().length() <= 2) {
            ToastUtils.show(mContext, "请输入正确的验证码");
            return;
        }
        yanzhengByHttp(et_old_code.getText().toString());
    }
    private void yanzhengByHttp(String code) {
        Map params = new HashMap<>();
        params.put("userId", userId);
        params.put("validateCode", code);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().OLD_PHONE_YANZHENG_CODE_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                // A result code above zero counts as acceptance; zero or a negative code shows the
                // server's message and keeps the user here.
                if (ajaxResult.getCode() > 0) {
                    Intent intent = new Intent(mContext, BindPhoneActivity.class);
                    // Request code 1000 is the value onActivityResult matches before closing this
                    // screen.
                    startActivityForResult(intent,1000);
                } else {
                    ToastUtils.show(mContext,ajaxResult.getMsg());
                }
            }
        });
    }

    /*
     * 获取验证码
     */
    private void requestCode() {
        // Taps during a running countdown are ignored rather than restarting it.
        if(!isClick){
            return;
        }
        String telNumber = et_phone.getText().toString();
        if (StringUtils.isEmpty(telNumber)) {
            ToastUtils.show(mContext, "手机号码不能为空！");
            return;
        }
        // The typed number must equal the stored login name only when the stored flag is exactly
        // "true"; otherwise any non-empty number passes.
        if("true".equals(isPhone)){
            if(!telNumber.equals(userPhone)){
                ToastUtils.show(mContext, "手机号码不正确！");
                return;
            }
        }
        getVCode(telNumber);
    }

    private void getVCode(String telNum) {
        // Cancelling first keeps a restarted countdown from running twice. The timer starts before
        // the request is sent; if sending fails, it ends at once.
        countDownTimer.cancel();
        countDownTimer.start();
        Map params = new HashMap<>();
        params.put("userId", userId);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().OLD_PHONE_CODE_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                if (ajaxResult.getCode() > 0) {
                    ToastUtils.show(mContext,"发送验证码成功！");
                } else {
                    ToastUtils.show(mContext,ajaxResult.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure shows the shared http_error string and ends the countdown, so
                // the button becomes usable again without waiting.
                ToastUtils.show(mContext, R.string.http_error);
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1000, so backing out of BindPhoneActivity without that result leaves
        // this screen open.
        if(requestCode == 1000 && resultCode == 1000){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the listener no longer updates the button after the activity is
        // gone.
        countDownTimer.cancel();
    }
}
