/*
 * Reads the app's version name from the package manager and supplies a device id. That id is the
 * system ANDROID_ID when there is one; otherwise it is a random id kept in the app settings.
 */
package com.solravan.sendmessage.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.solravan.sendmessage.base.MyApplication;

import java.util.UUID;

/**
 * 版本号与设备号
 */
public class APKVersionCodeUtils {

    /*设置中保存生成的设备号的键*/
    private static final String DEVICE_ID = "device_id";

    /*当前版本名，如 3.0.0*/
    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string rather than null, so callers can put the result into JSON
            // without a check.
            return "";
        }
    }

    /**
     * The device id: ANDROID_ID, or, where the system gives none, an id made once and kept in the
     * settings.
     */
    public static String getDivece(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        id = MyApplication.mSettings.getString(DEVICE_ID, "");
        if (StringUtils.isEmpty(id)) {
            // Removing the dashes leaves 32 hex characters, and commit writes the id at once so
            // later calls reuse it instead of making a new one.
            id = UUID.randomUUID().toString().replace("-", "");
            MyApplication.editor.putString(DEVICE_ID, id).commit();
        }
        return id;
    }
}
