/*
 * Lets a logged-in user change their password. onCreate reads the user id, login name and IsPhone
 * flag from the shared settings; the submit button checks the fields in a fixed order, shows a
 * progress dialog and posts the change to the reset URL. A positive result code closes the screen,
 * while a failed or negative result hides the progress and keeps the form open for another try.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */

public class EditPasswordActivity extends BaseActivity {
    private String userId;
    private String userPhone;
    /**
     * Compared to the string "true"; only then must the typed phone match the stored login name.
     */
    private String isPhone;
    private EditText et_phone;
    private EditText et_new_psw;
    private EditText et_new_psw_2;
    private EditText et_old_psw;
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_edit_password);

        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        userPhone = MyApplication.mSettings.getString("LOGIN_NAME", "");
        isPhone = MyApplication.mSettings.getString(HYContent.IsPhone, "");

        initView();
    }

    private void initView() {
        TextView tvTitle = this.findViewById(R.id.title);
        et_phone = this.findViewById(R.id.et_phone);
        et_old_psw = this.findViewById(R.id.et_old_psw);
        et_new_psw = this.findViewById(R.id.et_new_psw);
        et_new_psw_2 = this.findViewById(R.id.et_new_psw_2);
        TextView tvName = this.findViewById(R.id.tv_name);

        tvName.setText(MyApplication.mSettings.getString(HYContent.NickName, ""));

        LinearLayout layTitleLeft = this.findViewById(R.id.titleLayLeft);
        layTitleLeft.setOnClickListener(v -> finish());
        tvTitle.setText("修改密码");

    }

    /**
     * Handles the forgot-password link and the submit button.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the reset flow, tagged with source "setPassword".
            case R.id.tv_wangji_mima:
                mIntent = new Intent(mContext, ForgetPasswordActivity.class);
                mIntent.putExtra("source", "setPassword");
                startActivity(mIntent);
                break;
            case R.id.btn_submit:
                // Checks run in order: phone, both new fields, match, new length, old password,
                // old length, then the phone match. Each failure shows a toast and returns before
                // the progress dialog appears. For example, a matching new pair "abc12" fails the
                // length check (5 < 6) before the old password is even read.
                String phone = et_phone.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtils.show(mContext, "手机号码不能为空！");
                    return;
                }

                String newPsw = et_new_psw.getText().toString();
                String newPsw2 = et_new_psw_2.getText().toString();
                if (StringUtils.isEmpty(newPsw) || StringUtils.isEmpty(newPsw2)) {
                    ToastUtils.show(mContext, "密码不能为空！");
                    return;
                }

                if (!newPsw.equals(newPsw2)) {
                    ToastUtils.show(mContext, "两次密码不一致");
                    return;
                }

                if (newPsw.length() < 6) {
                    ToastUtils.show(mContext, "密码长度不能少于6位！");
                    return;
                }

                String oldPwd = et_old_psw.getText().toString();
                if (StringUtils.isEmpty(oldPwd)) {
                    ToastUtils.show(mContext, "旧密码不能为空！");
                    return;
                }

                if (oldPwd.length() < 6) {
                    ToastUtils.show(mContext, "密码至少六位！");
                    return;
                }

                if ("true".equals(isPhone)) {
                    if (!et_phone.getText().toString().equals(userPhone)) {
                        ToastUtils.show(mContext, "手机号码不正确！");
                        return;
                    }
                }

                // Progress is shown only after every check passes; both HTTP callbacks hide it.
                DialogUtil.showProgress(mContext);
                setPassword(phone, oldPwd, newPsw);
                break;
        }
    }

    /**
     * The new password is sent twice, as new and as confirmation, because onClick already checked
     * that both fields match.
     */
    private void setPassword(String phone, String oldPwd, String newPsw) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("newPassword", newPsw);
        params.put("confirmNewPassword", newPsw);
        params.put("oldPassword", oldPwd);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().RESET_PASSWORD_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The reply body is parsed into a result; a code above 0 counts as success and
                // closes the screen, and any other code shows the server message and keeps the
                // form.
                IModel.AjaxResult result = new IModel.AjaxResult(response.body(), false);
                if (result.getCode() > 0) {
                    DialogUtil.hideProgress();
                    ToastUtils.show(mContext, result.getMsg());
                    finish();
                } else {
                    ToastUtils.show(mContext, result.getMsg());
                    DialogUtil.hideProgress();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A transport failure shows the generic HTTP error string and leaves the screen
                // open.
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
            }
        });
    }
}
