/*
 * Settings screen whose rows are all handled by one onClick that switches on the view id: some
 * rows open another screen, and others change login state. Logout, account cancellation (zhuxiao)
 * and revoking consent all write to MyApplication.editor shared preferences and commit.
 * Cancellation and revocation also clear the stored user id and finish with result code 10001,
 * which the calling screen receives. Both ask for confirmation in a dialog first. Cancellation
 * then posts to the server and clears local state only when the reply's code is greater than zero.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.APKVersionCodeUtils;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.notifi.NotificationUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：设置页面
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * One field reused by every branch that starts a screen; it holds the most recent Intent.
     */
    private Intent mIntent;


    /**
     * mContext is set before super.onCreate, so it is already assigned while the base class's
     * onCreate runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);    //title文字
        title.setText("设置");
        LinearLayout titleLayLeft = findViewById(R.id.titleLayLeft);     //文本左背景
        titleLayLeft.setOnClickListener(view -> finish());  //文本左背景return键
        findViewById(R.id.ll_fuwu).setOnClickListener(this);
        findViewById(R.id.ll_yinsi).setOnClickListener(this);
        findViewById(R.id.ll_set_psw).setOnClickListener(this);      //设置密码
        findViewById(R.id.ll_reset_bind_phone).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.btn_login_out).setOnClickListener(this);
        findViewById(R.id.ll_quanxian).setOnClickListener(this);
        findViewById(R.id.ll_zhuxiao).setOnClickListener(this);
        findViewById(R.id.ll_chexiao).setOnClickListener(this);

        // The version name from APKVersionCodeUtils is shown under the settings rows.
        String versionName = APKVersionCodeUtils.getVerName(mContext);
        TextView tv_versionName = findViewById(R.id.tv_versionName);
        tv_versionName.setText("版本：" + versionName);
    }

    /**
     * Each branch matches one view id registered in initView; an id with no branch does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_set_psw) {
            mIntent = new Intent(mContext, EditPasswordActivity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_reset_bind_phone) {
            mIntent = new Intent(mContext, ReSetPasswordActivity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.btn_login_out) {
            //退出登录
            mIntent = new Intent(mContext, HYLoginActivity.class);
            // The login screen is opened with "source" set to "user", and this activity is not
            // finished here.
            mIntent.putExtra("source", "user");
            startActivity(mIntent);
            // Only the login flag and "usettype" are cleared; the stored user id is kept, unlike
            // the cancellation and revocation branches.
            MyApplication.editor.putBoolean("isloginac", false);//进入登录页
            MyApplication.editor.putString("usettype", "");
            MyApplication.editor.commit();
            // The push tag and alias are both reset to an empty string through NotificationUtil.
            new NotificationUtil().setTag(mContext, "");
            new NotificationUtil().setAlias(mContext, "");
        } else if (view.getId() == R.id.ll_about) {
            // Only shows a toast; no version check is made.
            ToastUtils.show(mContext, "已经是最新版本了");
        } else if (view.getId() == R.id.ll_quanxian) {
            mIntent = new Intent(mContext, PermissionActvity.class);
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_zhuxiao) {
            // Only the positive button runs zhuxiao; the false argument is passed through to
            // DialogUtil.showTextDialog.
            DialogUtil.showTextDialog(mContext, "注销", "您确定要注销该账户吗？", false, new DialogUtil.OnDialogEvent<Void>() {
                @Override
                public void onPositiveButtonClick(Void unused) {
                    super.onPositiveButtonClick(unused);
                    zhuxiao();
                }
            });
        } else if (view.getId() == R.id.ll_chexiao) {
            DialogUtil.showTextDialog(mContext, "权限", "您确定要撤销隐私政策和服务协议吗？撤销后，将无法使用App，并退出应用!", false, new DialogUtil.OnDialogEvent<Void>() {
                @Override
                public void onPositiveButtonClick(Void unused) {
                    super.onPositiveButtonClick(unused);
                    // Clears the agreement flag, the user id and the login flag locally, with no
                    // server call, then returns 10001 to the caller.
                    MyApplication.editor.putBoolean("is_tongyi_yixie", false);
                    MyApplication.editor.putString(HYContent.UserId, "");
                    MyApplication.editor.putBoolean("isloginac", false);
                    MyApplication.editor.commit();
                    setResult(10001);
                    SettingActivity.this.finish();
                }
            });
        } else if (view.getId() == R.id.ll_fuwu) {
            mIntent = new Intent(mContext, WebYinSiActivity.class);
            // The two web rows differ only in the "souce" extra value, "fuwu" or "yinsi", given to
            // WebYinSiActivity.
            mIntent.putExtra("souce", "fuwu");
            startActivity(mIntent);
        } else if (view.getId() == R.id.ll_yinsi) {
            mIntent = new Intent(mContext, WebYinSiActivity.class);
            mIntent.putExtra("souce", "yinsi");
            startActivity(mIntent);
        }
    }


    /**
     * 注销账户
     */
    private void zhuxiao() {
        DialogUtil.showProgress(mContext);
        //默认参数
        Map<String, String> params = new HashMap<>();
        // The user id is read at call time; an empty string is sent if none is stored.
        String userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        params.put("userId", userId);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        String url = new HYContent().ZHUXIAO_URL;
        // The tag "ZHUXIAO_URL" lets OkGo find or cancel this request by tag.
        OkGo.<String>post(url)
                .tag("ZHUXIAO_URL")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        IModel.AjaxResult result = new IModel.AjaxResult(response.body(), false);
                        // On success the same fields are cleared as in revocation, except that the
                        // agreement flag is kept.
                        if (result.getCode() > 0) {
                            DialogUtil.hideProgress();
                            MyApplication.editor.putBoolean("isloginac", false);//进入登录页
                            MyApplication.editor.putString(HYContent.UserId, "");
                            MyApplication.editor.commit();
                            setResult(10001);
                            SettingActivity.this.finish();
                        } else {
                            ToastUtils.show(mContext, result.getMsg());
                            DialogUtil.hideProgress();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error only a toast is shown, and all stored state is left
                        // as it was.
                        ToastUtils.show(mContext, R.string.http_error);
                        DialogUtil.hideProgress();
                    }
                });
    }
}
