package com.solravan.sendmessage.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. Keeps every live screen so the whole app can be closed at once.
 */
public class BaseActivity extends AppCompatActivity {

    /*所有存活的页面*/
    private static final List<BaseActivity> activities = new ArrayList<>();

    /**
     * Subclasses set it to themselves, some before super.onCreate; it is set here only when they
     * have not.
     */
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = this;
        }
        activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }

    /*退出应用：关闭所有页面*/
    public void finishApp() {
        finishAll();
    }

    /**
     * Finishes every live screen of the app, newest first.
     */
    public static void finishAll() {
        List<BaseActivity> list = new ArrayList<>(activities);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                list.get(i).finish();
            }
        }
    }
}
