/*
 * Shows the signed-in user's profile and lets the user edit the nick, signature, sex, avatar and
 * area. initData posts userId to MY_HOME_DATA_URL. setData fills the views, keeps userName,
 * qianming and sex for later edits, and writes nick, avatar and gender into settings. onClick
 * opens an edit screen for each row under its own request code. onActivityResult takes back a
 * saved value under result code 1000, updates the view and field, and calls submit, which posts
 * only that one field. A return from the avatar screen reloads everything, and the area dialog
 * only changes the text shown.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lljjcoder.citywheel.CityPickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.CityAdapter;
import com.solravan.sendmessage.adapter.QuAdapter;
import com.solravan.sendmessage.adapter.ShengAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.LocationBean;
import com.solravan.sendmessage.bean.UserInfoBean;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;
import com.solravan.sendmessage.view.bottomView.BottomSelectAreaDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHomeActivity extends BaseActivity {

    /**
     * Each edit screen has its own request code so onActivityResult can tell which one returned,
     * and submit can tell which field to send.
     */
    private final int QIAN_MING_CODE = 66;
    private final int USER_HEAD_CODE = 83;
    private final int SEX_CODE = 150;
    private final int LOCATION_CODE = 137;
    private final int USER_NAME_CODE = 16;
    private TextView tv_user_name;
    private TextView tv_sex, tv_qianming;
    private TextView tv_location;
    private String userId;
    private String loginUserName;
    private Intent mIntent;
    private RelativeLayout re_user_head;
    private String qianming;
    private SimpleDraweeView iv_head;
    private String userHead;
    /**
     * -1 means unknown, 0 is "MAN" and 1 is any other server value. SexSelectActivity receives
     * this code.
     */
    private int sex = -1;
    private String userName;
    private String defaultLocation;
    private LinearLayout ll_listViews;
    private ListView listView;
    private ListView listView1;
    private ListView listView2;
    private CityPickerView mPicker;
    private ShengAdapter shengAdapter;
    private CityAdapter shiAdapter;
    private QuAdapter quAdapter;
    private int shengPosition;
    private int shiPosition;
    private int quPosition = -1;
    private List<LocationBean> shengList = new ArrayList<>();
    private List<LocationBean> shiList = new ArrayList<>();
    private List<LocationBean> quList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_my_home);
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        loginUserName = MyApplication.mSettings.getString("LOGIN_NAME", "");
        initView();
        initData();
    }

    private void initView() {
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_qianming = findViewById(R.id.tv_qianming);
        TextView title = findViewById(R.id.title);
        title.setText("用户信息");
        findViewById(R.id.titleLayLeft).setOnClickListener(v -> {
            finish();
        });
        tv_sex = findViewById(R.id.tv_sex);
        tv_location = findViewById(R.id.tv_location);

        iv_head = findViewById(R.id.iv_head);
        re_user_head = findViewById(R.id.re_user_head);
        // The views first show values cached in settings, so they are filled before initData
        // replies. setData then overwrites them.
        String name = MyApplication.mSettings.getString(HYContent.NickName, "");
        tv_user_name.setText(name);
        defaultLocation = MyApplication.mSettings.getString("location", "");
        tv_location.setText(defaultLocation);

        ll_listViews = findViewById(R.id.ll_listViews);
    }

    private void initData() {
        DialogUtil.showProgress(mContext);
        Map map = new HashMap();
        map.put("userId", userId);
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        OkGo.<String>post(new HYContent().MY_HOME_DATA_URL).params(map).execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                // The progress dialog is hidden on every branch, error included.
                if (ajaxResult.getCode() > 0) {
                    DialogUtil.hideProgress();
                    // The data object is turned back into a JSON string to parse it as
                    // UserInfoBean.
                    UserInfoBean data = JSON.parseObject(JSON.toJSONString(ajaxResult.getData()), UserInfoBean.class);
                    setData(data);
                } else {
                    ToastUtils.show(mContext, ajaxResult.getMsg());
                    DialogUtil.hideProgress();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
            }
        });
    }

    private void setData(UserInfoBean data) {
        AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(data.getImgUrl())
                .setOldController(iv_head.getController()).build();
        iv_head.setController(mDraweeController);
        // An empty sex shows 未知 with code -1, "MAN" shows 男 with code 0, and any other value, such
        // as "WOMEN", shows 女 with code 1.
        tv_sex.setText(StringUtils.isEmpty(data.getSex()) ? "未知" : data.getSex().equals("MAN") ? "男" : "女");
        sex = StringUtils.isEmpty(data.getSex()) ? -1 : data.getSex().equals("MAN") ? 0 : 1;
        tv_user_name.setText(StringUtils.isEmpty(data.getNick()) ? "未知" : data.getNick());
        tv_qianming.setText(StringUtils.isEmpty(data.getPersonalizedSignature()) ? "" : data.getPersonalizedSignature());
        // userName keeps the raw nick, which may be empty, even when the view shows 未知.
        // UserNameActivity receives that raw value.
        userName = data.getNick();
        qianming = data.getPersonalizedSignature();
        // These cached values are what initView shows the next time this screen opens.
        MyApplication.editor.putString(HYContent.NickName, data.getNick());
        MyApplication.editor.putString(HYContent.AvatarUrl, data.getImgUrl());
        MyApplication.editor.putString(HYContent.Gender, data.getSex());
        MyApplication.editor.commit();
    }

    /**
     * The name and signature rows both open UserNameActivity, told apart by the "source" extra.
     * Both screens return their text under "name".
     */
    public void onClick(View v) {
        if (v.getId() == R.id.re_user_head) {
            mIntent = new Intent(mContext, SetUserHeadActivity.class);
            startActivityForResult(mIntent, USER_HEAD_CODE);
        } else if (v.getId() == R.id.re_name) {
            mIntent = new Intent(mContext, UserNameActivity.class);
            mIntent.putExtra("source", "name");
            mIntent.putExtra("name", userName);
            startActivityForResult(mIntent, USER_NAME_CODE);
        } else if (v.getId() == R.id.re_qianming) {
            mIntent = new Intent(mContext, UserNameActivity.class);
            mIntent.putExtra("source", "qiaming");
            mIntent.putExtra("name", qianming);
            startActivityForResult(mIntent, QIAN_MING_CODE);
        } else if (v.getId() == R.id.re_sex) {
            mIntent = new Intent(mContext, SexSelectActivity.class);
            Bundle data = new Bundle();
            // The current code is passed so the sex screen can start from it; it is -1 when
            // unknown.
            data.putInt("sex", sex);
            mIntent.putExtras(data);
            startActivityForResult(mIntent, SEX_CODE);
        } else if (v.getId() == R.id.re_location) {
            showLocationDialog();
        }
    }

    private void showLocationDialog() {
        // The callback only changes the text shown. No submit is made from this screen for the
        // area.
        BottomSelectAreaDialog bottomSelectAreaDialog = new BottomSelectAreaDialog(userId, "selectArea", new BottomSelectAreaDialog.IEditAreaClick() {
            @Override
            public void editArearClick(String locations) {
                tv_location.setText(locations);
            }
        });
        bottomSelectAreaDialog.showDialog(mContext);
    }

    /**
     * requestCode is the request code of the edit. Only that one field is sent, together with
     * userId and the public params.
     */
    private void submit(int requestCode) {
        DialogUtil.showProgress(mContext);
        Map map = new HashMap();
        map.put("userId", userId);
        if (requestCode == USER_NAME_CODE) {
            map.put("nick", userName);
        }
        if (requestCode == QIAN_MING_CODE) {
            map.put("personalizedSignature", qianming);
        }
        String sexValue = "";
        if (requestCode == SEX_CODE) {
            // unknown (-1) is sent as MAN
            sexValue = (sex == -1 || sex == 0) ? "MAN" : "WOMEN";
            map.put("sex", sexValue);
        }
        map.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        // A copy that does not change is needed for use inside the callback. It stays "" unless
        // the sex was edited, and for sex 1 it is "WOMEN".
        String finalSex = sexValue;
        OkGo.<String>post(new HYContent().EDIT_USER_INFO).params(map).execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                IModel.AjaxResult ajaxResult = new IModel.AjaxResult(response.body(), false);
                // Settings are written only when the server accepts the edit; the server message is
                // shown as a toast either way.
                if (ajaxResult.getCode() > 0) {
                    if (requestCode == USER_NAME_CODE) {
                        // A name change updates both LOGIN_NAME and the cached nick, so later
                        // screens read the new name. The signature is not cached.
                        MyApplication.editor.putString("LOGIN_NAME", userName);
                        MyApplication.editor.putString(HYContent.NickName, userName);
                    }
                    if (requestCode == SEX_CODE) {
                        MyApplication.editor.putString(HYContent.Gender, finalSex);
                    }
                    MyApplication.editor.commit();
                }
                DialogUtil.hideProgress();
                ToastUtils.show(mContext, ajaxResult.getMsg());
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the result code the edit screens return on save. Any other code for name,
        // signature or sex is ignored and nothing is sent.
        if (requestCode == USER_NAME_CODE && resultCode == 1000) {
            userName = data.getStringExtra("name");
            tv_user_name.setText(userName);
            submit(requestCode);
        } else if (requestCode == QIAN_MING_CODE && resultCode == 1000) {
            qianming = data.getStringExtra("name");
            tv_qianming.setText(qianming);
            submit(requestCode);
        } else if (requestCode == SEX_CODE && resultCode == 1000) {
            // If the extra is missing the code falls back to 0, and the screen shows 男.
            sex = data.getIntExtra("sex", 0);
            tv_sex.setText(sex == 0 ? "男" : "女");
            submit(requestCode);
        } else if (requestCode == USER_HEAD_CODE) {
            initData();
        }
    }


}
