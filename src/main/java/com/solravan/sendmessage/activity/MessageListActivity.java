/*
 * Opens a screen whose title comes from the launching intent's "title" extra. onCreate saves the
 * intent's "id" extra in typeId, then initView sets the title text and looks up the message
 * RecyclerView, and initRV runs last.
 */
package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solravan.sendmessage.R;

public class MessageListActivity extends AppCompatActivity {
    private String typeId;
    private RecyclerView rvMessage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        typeId = getIntent().getStringExtra("id");
        initView();
        initRV();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        TextView textView = findViewById(R.id.title);
        textView.setText(title);
        rvMessage = findViewById(R.id.rv_message);

    }

    private void initRV() {
    }
}
