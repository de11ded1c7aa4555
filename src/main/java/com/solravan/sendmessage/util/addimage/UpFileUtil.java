/*
 * Builds the multipart body by hand and streams it with a fixed length. upFile reads the user
 * settings on the calling thread and starts a worker thread. On that thread, post assembles the
 * text head with appendField, writes the head, the file bytes and the closing boundary, then reads
 * the reply; copy moves bytes in 8 KB chunks for both the file and the reply. Results reach the
 * caller only as Messages on the given Handler, so the Handler's thread decides where they are
 * handled.
 */
package com.solravan.sendmessage.util.addimage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.ClientPublicParamUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Uploads one file to the server as a multipart/form-data POST on a background thread. The part
 * "file" carries the bitmap as a JPEG (quality 90) when one is given, else the file's bytes;
 * the fields userId and clientPublicParam go along, and fileName when the caller names the
 * stored file. The handler gets what UP_SUCCESS with the answer body on success, UP_FAIL on failure.
 */
public class UpFileUtil {

    public static final int UP_SUCCESS = 0x1425;
    public static final int UP_FAIL = 0x125;

    /**
     * Returns at once, and each call starts its own thread with no queue or cancel. When bitmap is
     * null, file must be non-null, because post takes its name and bytes from it.
     */
    public static void upFile(String url, Bitmap bitmap, File file, String fileName, Handler handler) {
        // Both values are read here, before the thread starts, so the request carries the settings
        // as they were at the time of the call.
        String userId = MyApplication.mSettings.getString(HYContent.UserId, "");
        String clientPublicParam = ClientPublicParamUtil.getPublicParams(MyApplication.instance);
        new Thread(() -> {
            try {
                String body = post(url, bitmap, file, fileName, userId, clientPublicParam);
                // obj carries the response body text, and what tells success from failure.
                Message.obtain(handler, UP_SUCCESS, body).sendToTarget();
            } catch (IOException e) {
                Log.e("upFile", "上传失败", e);
                // obj carries the exception message, which may be null.
                Message.obtain(handler, UP_FAIL, e.getMessage()).sendToTarget();
            }
        }).start();
    }

    private static String post(String url, Bitmap bitmap, File file, String fileName,
                               String userId, String clientPublicParam) throws IOException {
        // A random boundary keeps the delimiter from turning up inside the file bytes by chance.
        // The dashes are stripped from the UUID, giving "----UpFile" plus 32 hex digits.
        String boundary = "----UpFile" + UUID.randomUUID().toString().replace("-", "");
        byte[] fileBytes = null;
        String partName;
        String contentType;
        // A bitmap takes priority over file: it is compressed in memory, and file (when present)
        // only lends its name.
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            fileBytes = out.toByteArray();
            String name = file != null ? file.getName() : "image";
            int dot = name.lastIndexOf('.');
            // Replaces the extension with .jpg: "photo.png" becomes "photo.jpg", "photo" becomes
            // "photo.jpg", and ".hidden" (dot at index 0) becomes ".hidden.jpg".
            partName = (dot > 0 ? name.substring(0, dot) : name) + ".jpg";
            contentType = "image/jpeg";
        } else {
            partName = file.getName();
            // Guessed from the file name's extension only; an unknown extension falls back to
            // octet-stream.
            contentType = URLConnection.guessContentTypeFromName(partName);
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
        }

        // The text fields come first and the file part header comes last, because the file bytes
        // are written straight after this head.
        StringBuilder head = new StringBuilder();
        appendField(head, boundary, "userId", userId);
        appendField(head, boundary, "clientPublicParam", clientPublicParam);
        if (fileName != null) {
            appendField(head, boundary, "fileName", fileName);
        }
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(partName).append("\"\r\n")
                .append("Content-Type: ").append(contentType).append("\r\n\r\n");
        // Encoded once, so the same byte count is used both for the declared length and for the
        // write.
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The declared length is taken here, before connecting, so the file must not change
        // between this point and the copy, or the bytes written will not match it.
        long fileLength = fileBytes != null ? fileBytes.length : file.length();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length streaming sends the body without buffering it all in memory.
            // HttpURLConnection throws if the bytes written differ from this sum.
            conn.setFixedLengthStreamingMode(headBytes.length + fileLength + tailBytes.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(headBytes);
                if (fileBytes != null) {
                    os.write(fileBytes);
                } else {
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, os);
                    }
                }
                os.write(tailBytes);
            }
            // getResponseCode completes the request. A non-2xx code becomes an IOException, so
            // upFile reports UP_FAIL with a message such as "HTTP 500".
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                copy(in, body);
            }
            // The whole reply is buffered in memory and decoded as UTF-8.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every exception thrown after the connection was opened.
            conn.disconnect();
        }
    }

    /**
     * Each field is written as a boundary line, a disposition header, a blank line, the value and
     * a CRLF. A null value is sent as an empty field.
     */
    private static void appendField(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value == null ? "" : value).append("\r\n");
    }

    /**
     * Reads until end of stream and closes neither stream; the callers' try-with-resources blocks
     * do that.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
