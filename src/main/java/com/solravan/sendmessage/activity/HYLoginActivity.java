/*
 * Login screen: username and password fields with length caps, a show-password toggle, and an
 * agreement checkbox that must be ticked before login() runs. login() posts the credentials,
 * converts the result data into a HuoYunBean, saves it through HYContent.saveUser and starts
 * MainActivity as the root of a new task. The forgot-password and register screens are opened with
 * request code 1000, and a matching result code of 1000 finishes this screen and opens
 * MainActivity. The activity also registers on the event bus, so a ShowGuidEvent with index 1000
 * can trigger WChartUtil.getWChartToken. A dialog from DialogUtil.showYinSiDialog appears on
 * create unless the "is_tongyi_yixie" setting is true.
 */
package com.solravan.sendmessage.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HuoYunBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.NetworkState;
import com.solravan.sendmessage.util.PermissionUtils;
import com.solravan.sendmessage.util.ProgressDialog;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.event.EventBuilder;
import com.solravan.sendmessage.util.event.EventManager;
import com.solravan.sendmessage.util.event.ShowGuidEvent;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.util.wx.WChartUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class HYLoginActivity extends BaseActivity {
    private EditText et_user_name;
    private EditText et_user_psw;
    private Button btn_login;
    private View tv_forwordPassword;
    private TextView tv_regist;
    private Intent mIntent;
    private ProgressDialog dialog;
    private PermissionUtils permissionUtils;
    private CheckBox cb_show_pwd;
    private IWXAPI msgAPI;
    /**
     * Mirrors the agreement checkbox. It is set from the box's state in initView and kept in step
     * by its listener; login is refused while it is false.
     */
    private boolean isChecked = true;

    /**
     * Bound to the main looper; its pending callbacks and messages are removed in onDestroy.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).statusBarColor(R.color.login_color).statusBarDarkFont(true).init();
        setContentView(R.layout.activity_hylogin);
        mContext = this;
        initView();
        MyApplication.mSettings.getString("LOGIN_NAME", "");
        MyApplication.mSettings.getString(HYContent.Password, "");
        // Registration happens after initView, so the view fields exist before any event handler
        // can use them.
        initBusEvents();

        // The dialog appears on every launch where the stored flag is false or absent.
        if (!MyApplication.mSettings.getBoolean("is_tongyi_yixie", false)) {
            showYinSiDialog();
        }
    }

    private void showYinSiDialog() {
        // Choice 0 opens WebYinSiActivity with "souce" = "fuwu", choice 1 with "yinsi", and choice
        // 2 finishes and calls the application's onTerminate. Other values do nothing.
        DialogUtil.showYinSiDialog(mContext, new DialogUtil.OnDialogEvent<Integer>() {
            @Override
            public void onPositiveButtonClick(Integer choice) {
                super.onPositiveButtonClick(choice);
                switch (choice.intValue()) {
                    case 0:
                        mIntent = new Intent(mContext, WebYinSiActivity.class);
                        mIntent.putExtra("souce", "fuwu");
                        startActivity(mIntent);
                        break;
                    case 1:
                        mIntent = new Intent(mContext, WebYinSiActivity.class);
                        mIntent.putExtra("souce", "yinsi");
                        startActivity(mIntent);
                        break;
                    case 2:
                        finish();
                        MyApplication.instance.onTerminate();
                        break;
                }
            }
        });
    }

    private void initBusEvents() {
        // The event manager is given a builder factory before this activity registers.
        // Unregistering happens both in event() and in onDestroy.
        EventManager.init(() -> new EventBuilder());
        EventManager.register(this);
    }

    @Subscribe
    public void event(ShowGuidEvent event) {
        // Only index 1000 is handled, and the event's code is passed to getWChartToken. The
        // activity unregisters right after starting that request, whatever its outcome, so later
        // events are not received.
        if (event.getIndex() == 1000) {
            WChartUtil.getWChartToken(event.getCode(), mContext, new WChartUtil.IWchartLogin() {
                @Override
                public void onSuccess() {
                    String wchar_login_state = MyApplication.mSettings.getString("wchar_login_state", "");
                    // The screen closes on success only when the stored "wchar_login_state" is
                    // empty or "activity"; any other value leaves it open.
                    if (StringUtils.isEmpty(wchar_login_state) || "activity".equals(wchar_login_state)) {
                        finish();
                    }
                }

                @Override
                public void onError() {

                }
            });
            EventManager.unregister(this);
        }
    }

    private void initView() {
        et_user_name = findViewById(R.id.et_user_name);
        et_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the username at 19 characters. Pasting 25 characters keeps the first 19 and
                // moves the cursor to the end. The setText call fires this watcher again, but with
                // 19 characters the check fails, so it does not loop.
                if (s != null && s.toString().length() > 0) {
                    String text = s.toString();
                    if (text.length() > 19) {
                        et_user_name.setText(text.substring(0, 19));
                        et_user_name.setSelection(19);
                        ToastUtils.show(mContext, "账号长度最多19位");
                    }
                }
            }
        });
        TextView title = findViewById(R.id.title);
        title.setText("登录");
        et_user_psw = findViewById(R.id.et_user_psw);
        et_user_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    String text = s.toString();
                    // Same cap for the password at 29 characters. Together with login()'s checks,
                    // accepted lengths are 8 to 19 for the username and 6 to 29 for the password.
                    if (text.length() > 29) {
                        et_user_psw.setText(text.substring(0, 29));
                        et_user_psw.setSelection(29);
                        ToastUtils.show(mContext, "密码长度最多29位");
                    }
                }
            }
        });
        btn_login = findViewById(R.id.btn_login);
        tv_forwordPassword = findViewById(R.id.tv_forwordPassword);
        tv_regist = findViewById(R.id.tv_regist);

        CheckBox cb_xiexi = findViewById(R.id.cb_xiexi);

        String source = getIntent().getStringExtra("source");

        LinearLayout titleLayLeft = findViewById(R.id.titleLayLeft);
        // The back arrow is shown and closes the screen only when the "source" extra is "user";
        // otherwise it is hidden.
        if ("user".equals(source)) {
            titleLayLeft.setVisibility(View.VISIBLE);
            titleLayLeft.setOnClickListener((View v) -> {
                finish();
            });
        } else {
            titleLayLeft.setVisibility(View.GONE);
        }
        // Read before the listener is attached so the flag matches the box's initial state from
        // the layout.
        isChecked = cb_xiexi.isChecked();
        cb_xiexi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                isChecked = isCheck;
            }
        });
        findViewById(R.id.re_login_main);
        cb_show_pwd = findViewById(R.id.cb_show_pwd);
        cb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it. The cursor is then
                // placed at the end of the text.
                if (isChecked) {
                    et_user_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_user_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                int length = et_user_psw.getText().length();
                et_user_psw.setSelection(length);
            }
        });
    }

    /**
     * Dispatches by view id. The login button is the only path into login() and is gated on the
     * agreement flag.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                if (!isChecked) {
                    ToastUtils.show(mContext, "请先同意协议后登录哦");
                    return;
                }
                login();
                break;
            case R.id.btn_xianfeng:
                // Shows this app's signing-certificate SHA-1 fingerprint as a toast.
                String sha1 = sHA1(mContext);
                ToastUtils.show(mContext, sha1);
                break;
            case R.id.tv_forwordPassword: {
                // Both the forgot-password and register screens use request code 1000, which
                // onActivityResult checks.
                Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
                intent.putExtra("source", "login");
                startActivityForResult(intent, 1000);
                break;
            }
            case R.id.tv_regist: {
                Intent intent = new Intent(mContext, HYRegistActivity.class);
                intent.putExtra("source", "login");
                startActivityForResult(intent, 1000);
                break;
            }

            case R.id.tv_xieyi:
                mIntent = new Intent(mContext, WebYinSiActivity.class);
                mIntent.putExtra("souce", "fuwu");
                startActivity(mIntent);
                break;

            case R.id.tv_xieyi1:
                mIntent = new Intent(mContext, WebYinSiActivity.class);
                mIntent.putExtra("souce", "yinsi");
                startActivity(mIntent);
                break;
            // Only checks connectivity and shows a toast either way; no login request is made.
            case R.id.llWXLogin:
                Log.i("111", "+++点击了吗");
                if (NetworkState.isNetworkConnected(this)) {
                    Toast.makeText(this, "开发中...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "网络未连接，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1000. Any other result returns here with the login form still open.
        if (requestCode == 1000 && resultCode == 1000) {
            finish();
            startActivity(new Intent(mContext, MainActivity.class));
        }
    }

    private void login() {
        // The length check rejects fewer than 8 characters: 7 characters are refused, 8 are
        // accepted. Blank input is rejected first.
        if (StringUtils.isBlank((et_user_name.getText().toString())) || et_user_name.getText().toString().length() < 8) {
            ToastUtils.show(mContext, "请输入你的账号必须大于8位");
            return;
        }
        if (StringUtils.isBlank(et_user_psw.getText().toString()) || et_user_psw.getText().toString().length() < 6) {
            ToastUtils.show(mContext, "请输入大于等于6位的密码");
            return;
        }
        // Each call creates a new dialog, and hideProgress dismisses only the most recent one.
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("username", et_user_name.getText().toString());
        params.put("password", et_user_psw.getText().toString());
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().LOGIN_URL).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A code above zero means success. The data is converted with fastjson, and the
                // typed login name and password are attached to the bean before it is saved.
                final IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                Log.d("user", response.body());
                if (ajaxResult.getCode() > 0) {
                    HuoYunBean huoYunBean = JSONObject.toJavaObject(ajaxResult.getData(), HuoYunBean.class);
                    if (huoYunBean != null) {
                        huoYunBean.setLoginName(et_user_name.getText().toString());
                        huoYunBean.setPassword(et_user_psw.getText().toString());
                        HYContent.saveUser(huoYunBean);
                        hideProgress();
                        try {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("message", "login");
                            // NEW_TASK together with CLEAR_TASK clears the back stack so
                            // MainActivity becomes the root. If startActivity throws, "usettype"
                            // is set to an empty string and MainActivity is started without these
                            // flags.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            MyApplication.editor.putString("usettype", "");
                            e.printStackTrace();
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                        }

                        // Commits pending editor changes, including the empty "usettype" from the
                        // fallback path, before finishing.
                        MyApplication.editor.commit();
                        finish();

                    } else {
                        // A null bean after a success code is reported with the generic network
                        // error text.
                        ToastUtils.show(mContext, R.string.http_error);
                        hideProgress();
                    }
                } else {
//                    登录失败
                    ToastUtils.show(mContext, ajaxResult.getMsg());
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

    public void showProgress() {
        dialog = ProgressDialog.createDialog(this);
        dialog.show();
    }

    public void hideProgress() {
        // Null check, because hideProgress can be called before showProgress has ever created a
        // dialog.
        if (null != dialog)
            dialog.dismiss();
    }

    /**
     * 获取应用签名
     *
     * @param context 上下文
     * @return 应用签名
     */
    private String sHA1(Context context) {
        try {
            // Only the first signature is hashed; its certificate bytes go through SHA-1.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            // Each byte becomes two uppercase hex digits and a colon: 0x0A becomes "0A:", and -1
            // is masked to 0xFF and becomes "FF:". The trailing colon is cut off, so a 20-byte
            // digest gives 59 characters.
            for (int i = 0; i < publicKey.length; i++) {
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two caught exceptions; the caller then shows a toast built
        // from null.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handler's queue and unregisters from the event bus, which may already have
        // happened in event().
        mHandler.removeCallbacksAndMessages(null);
        EventManager.unregister(this);
    }
}
