/*
 * Runs the update in three steps. checkUpdate shows the optional progress dialog and starts a
 * worker thread, and download streams the response into a single cache file while posting percent
 * updates. The main-thread handler then dismisses the dialog and either starts the install or
 * shows a failure toast. All UI work goes through mainHandler, so only the network and file work
 * happens off the main thread.
 */
package com.solravan.sendmessage.util.upData;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.solravan.sendmessage.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK from the update URL on a background thread, showing the progress, and
 * then hands it to the system installer through the app's FileProvider.
 */
public class UpdateManager {

    private final Context mContext;
    private final Context dialogContext;
    private final String url;
    /**
     * Bound to the main looper, so posts from the download thread update the dialog and start
     * activities on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null when there is no dialog context, and every use checks for null.
     */
    private ProgressDialog progressDialog;

    /**
     * @param dialogContext where the progress dialog shows; when null, mContext is used if it is
     *                      an Activity, else no dialog shows
     */
    public UpdateManager(Context context, Context dialogContext, String url) {
        this.mContext = context;
        // A dialog needs an Activity window, so an application context is never used for it.
        this.dialogContext = dialogContext != null ? dialogContext : (context instanceof Activity ? context : null);
        this.url = url;
    }

    /**
     * Must be called on the main thread, since it builds and shows the dialog directly. Each call
     * starts a new download thread.
     */
    public void checkUpdate() {
        if (dialogContext != null) {
            progressDialog = new ProgressDialog(dialogContext);
            progressDialog.setTitle("正在下载新版本");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        new Thread(() -> {
            try {
                File apk = download();
                mainHandler.post(() -> {
                    dismissDialog();
                    install(apk);
                });
            } catch (IOException e) {
                Log.e("UpdateManager", "download failed: " + url, e);
                mainHandler.post(() -> {
                    dismissDialog();
                    ToastUtils.show(mContext, "下载失败，请稍后重试");
                });
            }
        }).start();
    }

    private File download() throws IOException {
        // The cache dir is one of the FileProvider's roots (cache-path in xml/file_paths).
        File apk = new File(mContext.getCacheDir(), "update.apk");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // HttpURLConnection follows redirects only within the same protocol.
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            // This is -1 when the server sends no length; then no progress is posted and the bar
            // stays at 0.
            long total = conn.getContentLengthLong();
            long done = 0;
            // FileOutputStream truncates the file, so each download replaces any earlier
            // update.apk.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                int lastPercent = -1;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed in long to avoid overflow: 1,500,000 bytes done of 3,000,000
                        // gives 150,000,000 / 3,000,000 = 50.
                        int percent = (int) (done * 100 / total);
                        // Posts only when the whole percent changes, at most 101 times, rather
                        // than once per 8 KB chunk.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            mainHandler.post(() -> {
                                if (progressDialog != null) {
                                    progressDialog.setProgress(percent);
                                }
                            });
                        }
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        return apk;
    }

    private void install(File apk) {
        // The authority must equal the one the app's FileProvider is declared with, or
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK is required when
        // mContext is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void dismissDialog() {
        // The isShowing check skips dismissing a dialog that is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
