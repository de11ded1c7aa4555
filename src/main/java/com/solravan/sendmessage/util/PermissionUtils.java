/*
 * Checks the fine and coarse location permissions and asks the activity for whichever are missing.
 * The callback runs at once only when both are already granted. After a request, the answer comes
 * back through the activity, never through the callback, so the activity must handle
 * REQUEST_CODE_LOCATION itself.
 */
package com.solravan.sendmessage.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位权限申请
 */
public class PermissionUtils {

    /*申请定位权限的请求码*/
    private static final int REQUEST_CODE_LOCATION = 100;

    /**
     * Both permissions are checked, so a grant of coarse location alone still leads to a request
     * for fine.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final Activity activity;
    private final Context context;

    public PermissionUtils(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * When every location permission is already granted the callback runs at once. Otherwise
     * the missing ones are asked for; the answer arrives in the activity's
     * onRequestPermissionsResult with REQUEST_CODE_LOCATION.
     */
    public void requestMultiPermissions(OnPermissionGranted callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(REQUEST_CODE_LOCATION);
        } else {
            // Only the missing permissions are asked for; with coarse already granted, the array
            // holds just fine location.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_LOCATION);
        }
    }

    /**
     * 权限已全部授予
     */
    public interface OnPermissionGranted {
        void onGranted(int requestCode);
    }
}
