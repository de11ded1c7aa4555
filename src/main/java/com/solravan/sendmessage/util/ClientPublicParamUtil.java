/*
 * Builds the common JSON parameter string sent with requests. It is assembled from the version
 * name and code, the device id, and the user id and virtual device number kept in the app
 * settings.
 */
package com.solravan.sendmessage.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.httpUtil.HYContent;

/**
 * 每个请求都带的公共参数 clientPublicParam（JSON 字符串）
 */
public class ClientPublicParamUtil {

    /**
     * {"platform":"Android","versionName":..,"versionCode":..,"deviceId":..,"userId":..,
     * "virtualDeviceNumber":..}; the server reads versionName to tell whether an update is due.
     */
    public static String getPublicParams(Context context) {
        // The true flag makes fastjson keep insertion order, so the keys are written in the order
        // they are put.
        JSONObject json = new JSONObject(true);
        json.put("platform", "Android");
        json.put("versionName", APKVersionCodeUtils.getVerName(context));
        json.put("versionCode", getVerCode(context));
        json.put("deviceId", APKVersionCodeUtils.getDivece(context));
        // Missing settings give empty strings rather than null, so both keys are always present in
        // the output.
        json.put("userId", MyApplication.mSettings.getString(HYContent.UserId, ""));
        json.put("virtualDeviceNumber", MyApplication.mSettings.getString(HYContent.VirtualDeviceNumber, ""));
        return json.toJSONString();
    }

    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Gives 0 when the package cannot be found, so the versionCode key is still written.
            return 0;
        }
    }
}
