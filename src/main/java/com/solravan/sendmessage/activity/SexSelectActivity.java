/*
 * Lets the user mark one of two options and hands the choice back to the caller. The incoming
 * "sex" extra sets the start state, and the two row taps move the visible mark and set
 * selectIndex. Confirm then returns selectIndex as the "sex" extra with result code 1000.
 */
package com.solravan.sendmessage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.util.ToastUtils;

public class SexSelectActivity extends BaseActivity {

    /**
     * -1 means nothing is chosen, 0 is the re_nan row and 1 is the re_nv row. Confirm refuses to
     * return while the value is -1.
     */
    private int selectIndex = -1;
    private ImageView iv_nan_select, iv_nv_select;
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_sex_select);
        initView();
    }

    private void initView() {
        TextView mTitle = findViewById(R.id.title);
        LinearLayout mTitleLeft = findViewById(R.id.titleLayLeft);
        mTitleLeft.setOnClickListener(v -> {
            finish();
        });
        mTitle.setText("设置性别");
        iv_nan_select = findViewById(R.id.iv_nan_select);
        iv_nv_select = findViewById(R.id.iv_nv_select);
        Bundle extras = getIntent().getExtras();
        // getInt gives 0 for a missing key, so the caller must pass -1 itself to open with nothing
        // marked. Any value other than -1 or 0 marks the second option.
        selectIndex = extras.getInt("sex");


        if (selectIndex == -1){
            iv_nv_select.setVisibility(View.GONE);
            iv_nan_select.setVisibility(View.GONE);
        }else if (selectIndex == 0){
            iv_nv_select.setVisibility(View.GONE);
            iv_nan_select.setVisibility(View.VISIBLE);
        }else {
            iv_nv_select.setVisibility(View.VISIBLE);
            iv_nan_select.setVisibility(View.GONE);
        }

    }

    public void onClick(View view) {

        if (view.getId() == R.id.re_nan) {

            iv_nv_select.setVisibility(View.GONE);
            iv_nan_select.setVisibility(View.VISIBLE);
            selectIndex = 0;

        } else if (R.id.re_nv == view.getId()) {

            iv_nv_select.setVisibility(View.VISIBLE);
            iv_nan_select.setVisibility(View.GONE);
            selectIndex = 1;

        } else if (R.id.btn_confirm == view.getId()) {

            if(selectIndex == -1){
                // The toast is the only response, and the screen stays open for another choice.
                ToastUtils.show(mContext, "请选择后再提交哦");
            }else{
                Intent intent = new Intent();
                intent.putExtra("sex",selectIndex);
                setResult(1000,intent);
                finish();
            }
        }
    }
}
