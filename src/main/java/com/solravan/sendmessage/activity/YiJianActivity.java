/*
 * Collects a feedback text and posts it to YIJIAN_URL. A text watcher caps the text at 200
 * characters, keeps the counter label in step and refreshes canSubmit. The submit click rechecks
 * the length, and submit() sends userId, title, the client public params and the text. A positive
 * reply code closes the screen, and the server message is shown for every reply.
 */
package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.ToastUtils;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.httpUtil.IModel;

import java.util.HashMap;
import java.util.Map;

public class YiJianActivity extends BaseActivity {

    private EditText et_shijian;
    private TextView tv_shijian_tongji;
    /**
     * True once the text holds at least ten characters. onClick recomputes it before use, so a
     * stale value never decides a submit.
     */
    private boolean canSubmit;
    private String userId;
    private int selectIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_jian);
        mContext = this;
        initView();
        // Empty when no user id is stored. It is read once here and sent as it stands.
        userId = MyApplication.mSettings.getString(HYContent.UserId, "");
    }

    private void initView() {

        et_shijian = findViewById(R.id.et_des);
        TextView mTitle = findViewById(R.id.title);
        mTitle.setText("意见反馈");
        LinearLayout mTitleLeft = findViewById(R.id.titleLayLeft);
        mTitleLeft.setOnClickListener(v -> {
            finish();
        });


        tv_shijian_tongji = findViewById(R.id.tv_zishu);
        et_shijian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    if (null != s && !"".equals(s.toString())) {
                        updateCanSubmit();
                        // Example: pasting 205 characters makes setText keep the first 200, which
                        // calls this watcher again with 200. That pass takes the else branch and
                        // the counter stays at 200, so the nesting ends after one level.
                        if (s.toString().length() > 200) {
                            et_shijian.setText(s.toString().substring(0, 200));
                            // setText puts the cursor at the start, so it is moved back to the end
                            // of the kept text.
                            et_shijian.setSelection(200);
                            tv_shijian_tongji.setText("200");
                            Toast.makeText(getApplicationContext(), "最多输入200个字符", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_shijian_tongji.setText("" + s.toString().length());
                        }
                    } else {
                        // Empty text shows 0 and clears canSubmit.
                        tv_shijian_tongji.setText("0");
                        updateCanSubmit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void updateCanSubmit() {

        // length() counts characters, so exactly ten passes and nine fails.
        if (et_shijian.length() < 10){
            canSubmit = false;
        }else {
            canSubmit = true;
        }
    }

    public void onClick(View view) {

        if (view.getId() == R.id.btn_submit) {

            updateCanSubmit();
            if(!canSubmit){
                ToastUtils.show(mContext, "描述信息需要大于10个字哦");
            }else{
                submit();
            }
        }
    }


    private void submit() {


        DialogUtil.showProgress(mContext);

        String title = "";
        // Values 1 to 4 map to fixed titles. Any other value, including the field's default 0,
        // sends an empty title.
        switch (selectIndex){

            case 1:
                title = "产品不好用";
                break;
            case 2:
                title = "页面不好用";
                break;
            case 3:
                title = "功能有bug";
                break;
            case 4:
                title = "其他";
                break;

        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("title", title);
        params.put("clientPublicParam", ClientPublicParamUtil.getPublicParams(mContext));
        params.put("content", et_shijian.getText().toString());

        // The tag groups this request so OkGo can cancel it by that name.
        OkGo.post(new HYContent().YIJIAN_URL).params(params).tag("YIJIAN_URL").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                IModel.AjaxResult result = new IModel.AjaxResult(response.body(), false);

                Log.d("user", response.body());
                if (result.getCode() > 0) {
                    // finish() does not return early, so the toast and hideProgress below still
                    // run after a successful reply.
                    finish();
                }

                ToastUtils.show(mContext, result.getMsg());
                DialogUtil.hideProgress();
            }

            @Override
            public void onError(Response<String> response) {
                // A failed request leaves the screen and its text in place, so the user can submit
                // again.
                ToastUtils.show(mContext, R.string.http_error);
                DialogUtil.hideProgress();
            }
        });
    }


}
