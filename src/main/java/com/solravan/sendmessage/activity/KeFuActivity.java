/*
 * Shows customer service contacts: a phone number, a WeChat id, service hours and a QR code image,
 * all read from MyApplication.mSettings with built-in defaults. The call button goes through a
 * runtime CALL_PHONE permission check. If permission is already granted, call runs at once;
 * otherwise the answer arrives in onRequestPermissionsResult, which runs call when permission is
 * granted. Call asks for confirmation before dialling, and the WeChat button copies the id to the
 * clipboard and opens WeChat so the user can paste it.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ProgressDialog;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;

/**
 * 客服页面
 */
public class KeFuActivity extends BaseActivity {

    /**
     * Request code that ties the CALL_PHONE request to its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PERMISSION = 14;

    private ProgressDialog dialog;
    /**
     * onCreate replaces the initial values of phone and weixinId with the stored settings, which
     * fall back to the same defaults.
     */
    private String phone="13000000000";
    private String weixinId="wx_service_example";
    private String serviceHours;
    private TextView tv_work_time;
    private ImageView iv_ewm;
    private TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_fu);
        mContext = this;
        tv_content = findViewById(R.id.tv_content);
        findViewById(R.id.titleLayLeft).setOnClickListener(view -> finish());
        ((TextView)findViewById(R.id.title)).setText("联系客服");
        findViewById(R.id.titleLayRight).setVisibility(View.GONE);
        tv_work_time = findViewById(R.id.tv_work_time);
        iv_ewm = findViewById(R.id.iv_ewm);
        phone = MyApplication.mSettings.getString(HYContent.CustomerNumber,"13000000000");
        weixinId = MyApplication.mSettings.getString(HYContent.CustomerWxNum,"wx_service_example");
        serviceHours = MyApplication.mSettings.getString(HYContent.ServiceHours,"8:30-18:00(工作日)");
        tv_work_time.setText("工作时间：" + serviceHours);
        String qrCodeUrl = MyApplication.mSettings.getString(HYContent.ServiceQrCode, "");
        LogUtils.d("GGG serviceQrCode: " + qrCodeUrl);
        // ImageLoader fills iv_ewm from the stored QR code URL.
        ImageLoader.getInstance().displayImage(qrCodeUrl, iv_ewm);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call:
                // If permission is missing, checkReadPermission returns false and the call is made
                // later from onRequestPermissionsResult.
                if (checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
                    call();
                }
                break;
            case R.id.tbn_jump_weixin:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The id is copied before the launch, so it stays on the clipboard even if the
                // launch fails.
                cmb.setPrimaryClip(ClipData.newPlainText("Label",weixinId));
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // Targets WeChat's launcher activity by explicit package and class; if that
                    // activity is not installed, startActivity throws ActivityNotFoundException,
                    // which is caught below.
                    ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    ToastUtils.show(mContext,"快去添加好友页面粘贴添加客服吧");
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    private void call() {
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(mContext,"未获取到客服电话");
            return;
        }
        // Strips brackets and hyphens for the tel: URI, while the dialog shows the number as
        // stored; for example, (010)1234-5678 becomes 01012345678.
        String dialNumber = phone.replace("(", "").replace(")", "").replace("-", "");
        DialogUtil.showConfirmDialog(mContext, "提示", "您确定给" + phone + "打电话吗?", new DialogUtil.OnDialogListener<Void>() {
            @Override
            public void onPositiveButtonClick(Void aVoid) {
                // ACTION_CALL places the call directly and needs the CALL_PHONE permission that
                // onClick checks.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialNumber));
                startActivity(intent);
            }

            @Override
            public void onNegativeButtonClick(Void aVoid) {

            }
        });

    }

    //检查6.0以上是否获取某项权限
    public boolean checkReadPermission(String permission, int requestCode) {
        boolean isAllGranted = true;
        // Works for any permission passed in: it returns true only when the permission is already
        // granted, and otherwise starts an asynchronous request and returns false, leaving the
        // follow-up to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            isAllGranted = false;
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        } else {
            isAllGranted = true;
        }
        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                } else {
                    call();
                }
                break;
        }
    }

    public void showProgress() {
        // Each call creates a new dialog, and hideProgress dismisses only the latest one.
        dialog = ProgressDialog.createDialog(mContext);
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
