package com.solravan.sendmessage.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.solravan.sendmessage.R;

/**
 * Message list screen. The "title" extra sets the header and the "id" extra is kept as typeId.
 */
public class MessageListActivity extends AppCompatActivity {
    private String typeId;
    private RecyclerView rvMessage;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // Null when the starting Intent has no "id" extra.
        typeId = getIntent().getStringExtra("id");
        initView();
        initRV();
    }

    private void initView() {
        String aString = getIntent().getStringExtra("title");
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(aString);
        rvMessage = (RecyclerView) findViewById(R.id.rv_message);

    }

    private void initRV() {
    }
}
