/*
 * Lets a user reset a password: a code is requested for the typed phone number, the code is
 * checked with the server when its field loses focus, and a new password is posted together with
 * the phone number and code. Requesting a code restarts a countdown that holds isClick false, so
 * further requests are ignored until the countdown's onStop sets it back to true. Each request is
 * an OkGo POST whose callback reads an IModel.AjaxResult, where a code above zero means success.
 * When the "source" extra is "weixinLogin", a nickname row is shown, filled from the "name" key of
 * the "wxJson" extra.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ProgressDialog;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.downTime.MCountDownTimer;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends BaseActivity {
    /**
     * View fields filled in initView; getCode_btn is looked up after the code field's focus
     * listener is attached.
     */
    EditText account_et;
    EditText password_et;
    EditText password_et_two;
    Button regist_btn;
    TextView getCode_btn;
    EditText code_et;
    /**
     * Gate for the code button: true when idle, false while the countdown ticks, so taps during a
     * countdown return early in onClick.
     */
    private boolean isClick = true;
    /**
     * Created in onCreate after initView, restarted on each accepted code request, and cancelled
     * in onDestroy.
     */
    private MCountDownTimer countDownTimer;
    private Intent mIntent;
    private ProgressDialog dialog;
    /**
     * Read from the intent before initView runs, because initView shows or hides the nickname row
     * based on it.
     */
    private String source;
    private LinearLayout ll_wx_nick;
    private TextView tv_wx_nice;
    /**
     * JSON text expected to hold a "name" key, shown in tv_wx_nice.
     */
    private String wxJson;
    private ImageView iv_yanzheng_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        mContext = this;
        ButterKnife.bind(this);
        source = getIntent().getStringExtra("source");
        initView();

        // The listener null-checks getCode_btn, so callbacks arriving when the view is not
        // available change nothing.
        countDownTimer = new MCountDownTimer();
        countDownTimer.setOnCountDownListener(new MCountDownTimer.OnCountDownListener() {

            @Override
            public void onStop() {
                // Restores the button label and re-enables code requests once the countdown stops.
                if (getCode_btn != null) {
                    getCode_btn.setText("获取验证码");
                    isClick = true;
                }
            }

            @Override
            public void onTick(long secondsLeft) {
                if (getCode_btn != null) {
                    getCode_btn.setText("获取验证码");
                    // For secondsLeft = 42 the label reads "发送中(42)"; isClick is cleared on every
                    // tick.
                    String msg = String.format("发送中(%s)", secondsLeft);
                    getCode_btn.setText(msg);
                    isClick = false;
                }
            }
        });
    }

    private void initView() {
        ll_wx_nick = findViewById(R.id.ll_wx_nick);
        tv_wx_nice = findViewById(R.id.tv_wx_nice);
        account_et = findViewById(R.id.account_et);
        password_et_two = findViewById(R.id.password_et_two);
        password_et = findViewById(R.id.password_et);
        regist_btn = findViewById(R.id.regist_btn);
        code_et = findViewById(R.id.code_et);
        iv_yanzheng_1 = findViewById(R.id.iv_yanzheng_1);
        // Verification runs only when the field loses focus with at least four characters: "123"
        // sends nothing, "1234" posts a check. The submit button does not depend on this check's
        // result.
        code_et.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (code_et.getText() != null) {
                    if (code_et.getText().length() >= 4) {
                        yzCode();
                    }
                }
            }
        });
        getCode_btn = findViewById(R.id.getCode_btn);
        View titleLayLeft = findViewById(R.id.titleLayLeft);
        TextView title = findViewById(R.id.title);
        title.setText("忘记密码");
        titleLayLeft.setOnClickListener(this::onClick);

        // If wxJson does not parse or has no "name", the exception is printed and the row stays
        // visible with no nickname set.
        if ("weixinLogin".equals(source)) {
            wxJson = getIntent().getStringExtra("wxJson");
            ll_wx_nick.setVisibility(View.VISIBLE);
            String name = null;
            try {
                JSONObject jsonObject = new JSONObject(wxJson);
                name = jsonObject.getString("name");
                tv_wx_nice.setText(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ll_wx_nick.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id. For submit, checks run in order: phone, both passwords, matching
     * passwords, length of at least 6, then a non-empty code. The first failure shows a toast and
     * stops; for example "abc12" typed twice passes the match check but fails the length check.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regist_btn:
                String phone_num = account_et.getText().toString();
                if (StringUtils.isEmpty(phone_num)) {
                    ToastUtils.show(mContext, "手机号码不能为空！");
                    return;
                }
                String password = password_et.getText().toString();
                String password_two = password_et_two.getText().toString();
                if (StringUtils.isEmpty(password) || StringUtils.isEmpty(password_two)) {
                    ToastUtils.show(mContext, "密码不能为空！");
                    return;
                }
                if (!password.equals(password_two)) {
                    ToastUtils.show(mContext, "两次密码不一致");
                    return;
                }
                if (password.length() < 6) {
                    ToastUtils.show(mContext, "密码长度不能少于6位！");
                    return;
                }
                if (StringUtils.isEmpty(code_et.getText().toString())) {
                    ToastUtils.show(mContext, "验证码不能为空！");
                    return;
                }
                // The progress shown here is hidden in every callback branch of setPassword.
                DialogUtil.showProgress(mContext);
                setPassword(phone_num, password);
                break;
            case R.id.getCode_btn:
                if (!isClick) {
                    return;
                }
                String user_tel = account_et.getText().toString();
                if (StringUtils.isEmpty(user_tel)) {
                    ToastUtils.show(mContext, "手机号码不能为空！");
                    return;
                }

                // Cancel before start so a fresh full countdown begins. The timer starts before
                // the request, which disables the button at once; onError in getVCode ends it
                // again.
                countDownTimer.cancel();
                countDownTimer.start();

                getVCode(user_tel);

                break;
        }
        // The back arrow is handled after the switch because it has no case of its own.
        if (view.getId() == R.id.titleLayLeft) {
            finish();
        }
    }

    // 验证用户名及验证码
    private void yzCode() {
        // Reads the current field values at the moment focus is lost.
        String code = code_et.getText().toString();
        String userName = account_et.getText().toString();
        YanZhengCode(userName, code);
    }

    // 发送验证码校验请求到服务器
    private void YanZhengCode(String userName, String validateCode) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("validateCode", validateCode);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().CODE_YANZHENG_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // On success the check icon is tinted with the main color; otherwise the server's
                // message is shown and the icon is left as it was.
                final IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                if (ajaxResult.getCode() > 0) {
                    iv_yanzheng_1.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.main_color_new_1)));
                } else {
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                ToastUtils.show(mContext, R.string.http_error);
            }
        });
    }


    //发送设置密码
    private void setPassword(String userName, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("newPassword", newPassword);
        // The code is read from the field at send time, not from the earlier verification.
        params.put("validateCode", code_et.getText().toString());
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().FORGET_PASSWORD_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                final IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                // Success hides the progress, shows the server message and closes the screen;
                // failure shows the message and keeps the form.
                if (ajaxResult.getCode() > 0) {
                    DialogUtil.hideProgress();
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                    finish();
                } else {
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                    DialogUtil.hideProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVCode(String phone) {

        Map<String, String> params = new HashMap<>();
        params.put("userName", phone);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().GET_FORGET_CODE_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Built with the one-argument constructor, unlike the other two requests in this
                // class.
                final IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                if (ajaxResult.getCode() > 0) {
                    ToastUtils.show(mContext, "发送验证码成功！");
                } else {
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                ToastUtils.show(mContext, R.string.http_error);
                // Nothing was sent: the countdown ends now, so the code can be asked for again.
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the label after the screen is gone.
        countDownTimer.cancel();
    }
}
