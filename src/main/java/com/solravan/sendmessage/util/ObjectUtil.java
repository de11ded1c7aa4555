package com.solravan.sendmessage.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限与尺寸工具
 */
public class ObjectUtil {

    /**
     * True when the permission is granted. Otherwise asks for it with the request code and
     * returns false; the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean checkReadPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /*屏幕宽度 px*/
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /*dp 转 px*/
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /*null、空串或只有空白字符*/
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
