/*
 * Edits one line of text in one of two modes picked by the "source" extra: "name" shows
 * et_user_name, and any other value, including none, shows et_qm_name. The "name" extra pre-fills
 * the visible field, and ib_close empties it. Confirm returns the field's text under "name" with
 * result code 1000 once it holds at least two characters.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.ToastUtils;

public class UserNameActivity extends BaseActivity {

    private EditText et_user_name, et_qm_name;
    private ImageButton ib_close;
    /**
     * source fixes the mode for the whole screen. name is only the starting text and is not
     * updated as the user types.
     */
    private String source, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_user_name);
        source = getIntent().getStringExtra("source");
        name = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {

        TextView mTitle = findViewById(R.id.title);
        LinearLayout mTitleLeft = findViewById(R.id.titleLayLeft);
        mTitleLeft.setOnClickListener(v -> {
            finish();
        });
    


        et_user_name = findViewById(R.id.et_user_name);
        et_qm_name = findViewById(R.id.et_qm_name);


        // Plain text, as the layout declares, without suggestions.
        et_user_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        et_qm_name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);


        ib_close = findViewById(R.id.ib_close);

        // When starting text exists, ib_close is made visible; otherwise its visibility is left as
        // the layout sets it.
        if(StringUtils.isEmpty(name)){
            et_user_name.setText("");
        }else{
            if ("name".equals(source)) {
                et_user_name.setText(name);
            }else {
                et_qm_name.setText(name);
            }
            ib_close.setVisibility(View.VISIBLE);
        }

        if ("name".equals(source)) {
            mTitle.setText("设置昵称");
            et_user_name.setVisibility(View.VISIBLE);
            et_qm_name.setVisibility(View.GONE);
        } else {
            mTitle.setText("设置个性签名");
            et_user_name.setVisibility(View.GONE);
            et_qm_name.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View view) {

        if (view.getId() == R.id.ib_close) {

            // Clearing acts only on the field the current mode shows, and the hidden field is
            // never touched.
            if ("name".equals(source)) {
                et_user_name.setText("");
            }else {
                et_qm_name.setText("");
            }

        } else if (R.id.btn_confirm == view.getId()) {

            if ("name".equals(source)) {
                // length() counts characters, so two characters pass and only zero or one is
                // rejected, ending the click without a result.
                if(et_user_name.length() < 2){
                    ToastUtils.show(mContext, "姓名长度必须大于2位");
                    return;
                }
            }else {
                if(et_qm_name.length() < 2){
                    ToastUtils.show(mContext, "个性签名长度必须大于2位");
                    return;
                }
            }

            Intent intent = new Intent();
            // Both modes use the same "name" result key, so the caller tells them apart only by
            // the source it sent.
            if ("name".equals(source)) {
                intent.putExtra("name",et_user_name.getText().toString());
            }else {
                intent.putExtra("name",et_qm_name.getText().toString());
            }

            setResult(1000,intent);
            finish();
        }
    }
}
