/*
 * Gives an absolute directory path for saving photos, creating the directory when needed.
 */
package com.solravan.sendmessage.util;

import android.os.Environment;

import com.solravan.sendmessage.base.MyApplication;

import java.io.File;

/**
 * 文件路径
 */
public class Utils {

    /*保存图片的目录（已创建）*/
    public static String getTakePhotoPath() {
        File dir = MyApplication.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Falls back to the internal files directory when external storage is unavailable, and
            // the directory is then created if it does not exist.
            dir = new File(MyApplication.instance.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
