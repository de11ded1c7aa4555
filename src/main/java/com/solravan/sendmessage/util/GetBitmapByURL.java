/*
 * Downloads an image over HTTP on a new thread and returns the decoded Bitmap to the caller's
 * Handler as a WHAT_BITMAP message. Separately, it keeps the last Bitmap passed to setBitMap in a
 * static field.
 */
package com.solravan.sendmessage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片
 */
public class GetBitmapByURL {

    /*下载完成的消息*/
    public static final int WHAT_BITMAP = 1234;

    /*最近一次交给调用者的图片*/
    private static Bitmap bitmap;

    /**
     * Downloads the picture on a worker thread and sends WHAT_BITMAP to the handler with the
     * Bitmap as obj (null when it could not be loaded).
     */
    public static void getBitmap(String url, Handler handler) {
        new Thread(() -> {
            Bitmap result = null;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Ten-second connect and read timeouts bound how long a slow server can hold the
                // thread.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoInput(true);
                // Any status other than 200 leaves result null, and so does a stream that
                // BitmapFactory cannot decode.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream()) {
                        result = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Sent in every case, after the connection is closed, so the handler always gets a
            // reply and must check obj for null.
            Message msg = handler.obtainMessage(WHAT_BITMAP, result);
            handler.sendMessage(msg);
        }).start();
    }

    /*记下收到的图片并返回它*/
    public static Bitmap setBitMap(Bitmap bmp) {
        bitmap = bmp;
        return bitmap;
    }
}
