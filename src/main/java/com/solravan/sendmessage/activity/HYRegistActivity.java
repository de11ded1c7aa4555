/*
 * Registers a new account from an account name, a password typed twice and a verification code
 * that the server sends on request, and can link the new account to a WeChat profile passed in by
 * the caller. onCreate reads the source extra, builds the views through initView and wires a
 * countdown whose callbacks drive the get-code button's label and the isClick flag. onClick checks
 * the input and hands off to getVCode, which starts the countdown and posts the account name, or
 * to regist, which posts the form to one of two endpoints chosen by source. After a successful
 * registration the user is saved through HYContent.saveUser, result code 1000 is set and the
 * activity finishes; on failure a toast is shown and the progress dialog is hidden.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.bean.HuoYunBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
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

public class HYRegistActivity extends BaseActivity {
    private MCountDownTimer countDownTimer;
    /**
     * Gate for the get-code button: onTick sets it to false while the countdown runs and onStop
     * sets it back to true, so onClick ignores taps during a countdown.
     */
    private boolean isClick = true;

    EditText account_et,password_et,password_et_two;
    Button regist_btn;
    EditText code_et;
    TextView getCode_btn;
    private Intent mIntent;
    /**
     * Value of the source intent extra; "weixinLogin" or "dialogWeixinLogin" switches both
     * initView and regist to the WeChat path, and any other value, including null, takes the plain
     * path.
     */
    private String source;
    /**
     * Raw JSON from the wxJson extra, read only on the WeChat path; initView takes its name field,
     * and regist sends the whole string unchanged as wxuserJson.
     */
    private String wxJson;
    private LinearLayout ll_wx_nick;
    private TextView tv_wx_nice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hyregist);
        mContext = this;
        ButterKnife.bind(this);

        // Must be read before initView, which decides from it whether the nickname row is shown.
        source = getIntent().getStringExtra("source");
        initView();

        countDownTimer = new MCountDownTimer();
        countDownTimer.setOnCountDownListener(new MCountDownTimer.OnCountDownListener() {
            @Override
            public void onStop() {
                // When the countdown stops, the label goes back to the default text and code
                // requests are allowed again; the null check guards against a callback arriving
                // when the button view is missing.
                if (getCode_btn != null) {
                    getCode_btn.setText("获取验证码");
                    isClick = true;
                }
            }

            @Override
            public void onTick(long secondsLeft) {
                // Each tick shows the seconds left, for example 发送中(42) with 42 left, and keeps
                // isClick false so that repeated taps cannot request another code.
                if (getCode_btn != null) {
                    getCode_btn.setText("获取验证码");
                    String value = String.format("发送中(%s)", secondsLeft);
                    getCode_btn.setText(value);
                    isClick = false;
                }
            }
        });
    }

    private void initView(){
        ll_wx_nick = findViewById(R.id.ll_wx_nick);
        tv_wx_nice = findViewById(R.id.tv_wx_nice);
        account_et = findViewById(R.id.account_et);
        account_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.toString().length()>0) {
                    String text = editable.toString();
                    // Caps the account at 19 characters. Pasting 20 characters sets the text to
                    // the first 19, which fires afterTextChanged again with a length of 19; that
                    // nested call changes nothing, so the recursion ends, and the cursor is then
                    // moved to the end.
                    if (text.length()>19){
                        account_et.setText(text.substring(0,19));
                        account_et.setSelection(19);
                        ToastUtils.show(mContext,"账号长度最多19位");
                    }

                }
            }
        });

        password_et_two = findViewById(R.id.password_et_two);
        password_et_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.toString().length()>0) {
                    String text = editable.toString();
                    // The confirmation field gets the same treatment with a 29-character cap.
                    if (text.length()>29){
                        password_et_two.setText(text.substring(0,29));
                        password_et_two.setSelection(29);
                        ToastUtils.show(mContext,"密码长度最多29位");
                    }

                }
            }
        });

        password_et = findViewById(R.id.password_et);
        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.toString().length()>0) {
                    String text = editable.toString();
                    // This uses the same 29-character cap as the confirmation field, so a password
                    // accepted here can still equal its confirmation; onClick also requires at
                    // least 8 characters, which gives a valid range of 8 to 29.
                    if (text.length()>29){
                        password_et.setText(text.substring(0,29));
                        password_et.setSelection(29);
                        ToastUtils.show(mContext,"密码长度最多29位");
                    }

                }
            }
        });
        regist_btn = findViewById(R.id.regist_btn);
        code_et = findViewById(R.id.code_et);
        getCode_btn = findViewById(R.id.getCode_btn);
        TextView tv = findViewById(R.id.title);
        LinearLayout layLeft = findViewById(R.id.titleLayLeft);
        tv.setText("注册");
        // The back area in the title bar closes the screen without setting a result.
        layLeft.setOnClickListener(v -> finish());

        // Only the WeChat path shows the nickname row, and it fills the row from the name field of
        // wxJson.
        if ("weixinLogin".equals(source) || "dialogWeixinLogin".equals(source)) {
            wxJson = getIntent().getStringExtra("wxJson");
            ll_wx_nick.setVisibility(View.VISIBLE);
            try {
                JSONObject wxObj = new JSONObject(wxJson);
                String nick = wxObj.getString("name");
                tv_wx_nice.setText(nick);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ll_wx_nick.setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.getCode_btn:
                if (!isClick) {
                    return;
                }
                // The account name is also the phone number the code is sent to; only emptiness is
                // checked here, and the length cap comes from the text watcher.
                String uName = account_et.getText().toString();
                if (StringUtils.isEmpty(uName)) {
                    ToastUtils.show(mContext, "手机号码不能为空！");
                    return;
                }
                getVCode(uName);
                break;
            case R.id.regist_btn:
                // Checks run in a fixed order and stop at the first failure: account present, both
                // passwords present, passwords equal, password at least 8 characters, then code
                // present.
                String userName = account_et.getText().toString();
                if (StringUtils.isEmpty(userName)) {
                    ToastUtils.show(mContext, "手机号码不能为空！");
                    return;
                }
                String password = password_et.getText().toString();
                String passwordAgin = password_et_two.getText().toString();
                if (StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordAgin)) {
                    ToastUtils.show(mContext, "密码不能为空！");
                    return;
                }
                if (!password.equals(passwordAgin)){
                    ToastUtils.show(mContext, "两次密码不一致");
                    return;
                }
                if (password.length()<8){
                    ToastUtils.show(mContext, "密码长度不能少于8位！");
                    return;
                }
                String vertiCode = code_et.getText().toString();
                if (StringUtils.isEmpty(vertiCode)) {
                    ToastUtils.show(mContext, "验证码不能为空！");
                    return;
                }
                // The progress dialog is shown before the request, and every branch of the
                // callbacks in regist hides it again.
                showProgress();
                regist(userName,password,vertiCode);

                break;
        }
    }

    /**
     * Posts the form fields together with the client public parameters. Source picks either the
     * WeChat endpoint, which also receives wxuserJson, or the plain registration endpoint; on
     * success both paths save the user and return result code 1000.
     */
    private void regist(String userName, String password, String validateCode) {
        Map<String, String> map = new HashMap<>();
        map.put("userName", userName);
        map.put("password", password);
        map.put("validateCode", validateCode);
        if ("weixinLogin".equals(source) || "dialogWeixinLogin".equals(source)) {
            map.put("wxuserJson", wxJson);
            map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
            OkGo.<String>post(new HYContent().WX_RegistURL).params(map).
                    execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                            // A code above zero means success; otherwise the server's message is
                            // shown and the user stays on the form.
                            if (ajaxResult.getCode() > 0) {
                                // The response data is mapped straight onto HuoYunBean, and a null
                                // bean is treated as a busy server.
                                HuoYunBean bean = com.alibaba.fastjson.JSONObject.
                                        toJavaObject(ajaxResult.getData(),HuoYunBean.class);

                                if (bean != null) {
                                    // The saved login name and password are taken from the input
                                    // fields as they read when the response arrives, not from the
                                    // arguments passed to regist.
                                    bean.setLoginName(account_et.getText().toString());
                                    bean.setPassword(password_et.getText().toString());
                                    HYContent.saveUser(bean);
                                    hideProgress();
                                    Intent intent = new Intent();
                                    // Result code 1000 with an empty intent is what the caller
                                    // receives on a successful registration.
                                    setResult(1000, intent);
                                    finish();
                                } else {
                                    ToastUtils.show(mContext, "服务器繁忙请重试！");
                                    hideProgress();
                                }
                            }else {
                                ToastUtils.show(mContext,ajaxResult.getMsg());
                                hideProgress();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            ToastUtils.show(mContext, R.string.http_error);
                            hideProgress();
                        }
                    });
        }else {
            map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
            OkGo.<String>post(new HYContent().RegistURL).params(map).
                    execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                            if (ajaxResult.getCode() > 0) {
                                // On the plain path the bean is filled field by field from nick,
                                // id, userName and sex in the response data, and userName is
                                // stored as the company name.
                                HuoYunBean bean = new HuoYunBean();
                                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject(ajaxResult.getData());
                                bean.setNickName(object.getString("nick"));
                                bean.setUserId(object.getString("id"));
                                bean.setCompanyName(object.getString("userName"));
                                String sex = object.getString("sex");
                                // Gender is stored as a string flag: a sex of "MAN" gives "1", and
                                // any other value gives "0".
                                bean.setGender(sex.equals("MAN")?"1":"0");
                                bean.setLoginName(account_et.getText().toString());
                                bean.setPassword(password_et.getText().toString());
                                HYContent.saveUser(bean);
                                hideProgress();
                                Intent intent = new Intent();
                                setResult(1000, intent);
                                finish();

                            }else {
                                ToastUtils.show(mContext,ajaxResult.getMsg());
                                hideProgress();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            ToastUtils.show(mContext, R.string.http_error);
                            hideProgress();
                        }
                    });
        }
    }

    /**
     * Requests a verification code for the given account name and restarts the countdown at once,
     * before the server answers, so the button stays locked while the request is in flight.
     */
    private void getVCode(String phone) {
        countDownTimer.cancel();
        countDownTimer.start();

        Map<String, String> map = new HashMap<>();
        map.put("userName", phone);
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().GET_CODE_URL)
                .params(map)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A code above zero means the server accepted the request; otherwise its
                        // message is shown and the countdown keeps running.
                        IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body());
                        if (ajaxResult.getCode() > 0) {
                            ToastUtils.show(mContext, "发送验证码成功！");
                        } else {
                            ToastUtils.show(mContext, ajaxResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.show(mContext, "发送验证码失败！");
                        // Nothing was sent: the countdown ends now, so the code can be asked for again.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                });
    }

    /**
     * Holds the dialog from the most recent showProgress call, and hideProgress dismisses only
     * this one.
     */
    private ProgressDialog dialog;

    public void showProgress(){
        // A new dialog is created on every call and replaces the field's reference to any earlier
        // one.
        dialog = ProgressDialog.createDialog(this);
        dialog.show();
    }
    public void hideProgress(){
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown together with the activity.
        countDownTimer.cancel();
    }
}
