/*
 * Displays the image picker layout; its onClick handler is empty, so taps sent to it have no
 * effect.
 */
package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.view.View;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.base.BaseActivity;

public class ImagePickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
    }

    public void onClick(View view) {
        
    }
}
