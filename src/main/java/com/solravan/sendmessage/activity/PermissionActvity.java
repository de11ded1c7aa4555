/*
 * Shows four permission groups as rows, each marked on or off from the system's current grants,
 * and lets the user request a group that is off. TITLES, DES and PERMISSIONS are parallel arrays:
 * row i uses entry i of each, and a ListView position equals that index because refreshList adds
 * rows in array order. The rows are rebuilt in onResume and again when an answer with REQUEST_CODE
 * arrives. A tap on a row that is already on does nothing.
 */
package com.solravan.sendmessage.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.adapter.QuanxianAdapter;
import com.solravan.sendmessage.base.BaseActivity;
import com.solravan.sendmessage.bean.QuanXianBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理: lists the permissions the app uses and whether each is granted. Tapping one that is
 * off asks for it; the list is read again when the answer comes and whenever the screen shows.
 */
public class PermissionActvity extends BaseActivity {

    /**
     * Only permission answers that carry this code cause the rows to be rebuilt; answers with
     * other codes still go to super.
     */
    private static final int REQUEST_CODE = 120;

    private static final String[] TITLES = {"位置信息", "相机", "存储（相册）", "拨打电话"};
    private static final String[] DES = {
            "用于获取所在城市，查看同城信息、发布信息时定位",
            "用于拍照发布信息、拍摄头像",
            "用于选择图片和视频发布信息、设置头像",
            "用于拨打发布者和客服的电话"};
    /**
     * A group can hold several permissions, and its row is on only when all of them are granted.
     */
    private static final String[][] PERMISSIONS = {
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            {Manifest.permission.CAMERA},
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            {Manifest.permission.CALL_PHONE}};

    private final List<QuanXianBean> list = new ArrayList<>();
    private QuanxianAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        // This is set before the adapter is built because the adapter is given mContext;
        // BaseActivity then leaves it as it is.
        mContext = this;
        TextView title = findViewById(R.id.title);
        title.setText("权限管理");
        findViewById(R.id.titleLayLeft).setOnClickListener(v -> finish());

        ListView listView = findViewById(R.id.lv_quanxian);
        // The adapter gets the same list object, so when refreshList clears and refills it, a
        // notify is enough to show the new rows.
        adapter = new QuanxianAdapter(mContext, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The list is filled in onResume, which runs before the user can tap, so position
            // always indexes a built row.
            if (!list.get(position).isOpen()) {
                // The whole group is requested, and the answer comes back through
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, PERMISSIONS[position], REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume also picks up grants changed in system settings while this
        // screen was hidden.
        refreshList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            refreshList();
        }
    }

    /**
     * A row counts as on only when every permission of its group is granted.
     */
    private void refreshList() {
        // Clearing first keeps the list at exactly four rows however often this runs.
        list.clear();
        for (int i = 0; i < TITLES.length; i++) {
            boolean open = true;
            for (String permission : PERMISSIONS[i]) {
                // The loop does not stop at the first denial. For example, if fine location is
                // denied but coarse is granted, open becomes false and stays false.
                if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    open = false;
                }
            }
            QuanXianBean bean = new QuanXianBean();
            bean.setTitle(TITLES[i]);
            bean.setDes(DES[i]);
            bean.setOpen(open);
            list.add(bean);
        }
        adapter.notifyDataSetChanged();
    }
}
