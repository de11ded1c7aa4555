// Stand-in for OkGo 3.x com.lzy.okgo.request.PostRequest: sends the parameters as a UTF-8 form POST
// (application/x-www-form-urlencoded, null values left out) with HttpURLConnection on a background
// thread, then posts onSuccess (2xx) or onError (other status or an IO error) to the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostRequest<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "okgo-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private Object tag;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(Map<String, ?> params) {
        this.params.putAll(params);
        return this;
    }

    /** Names the request; the app sets it but never cancels by it. */
    public PostRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(StringCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        String form = formBody();
        EXECUTOR.execute(() -> {
            boolean ok = false;
            String body = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                // Connect and read give up after 10 and 30 seconds here, whereas OkGo's own
                // default for each timeout is 60 seconds.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                ok = status >= 200 && status < 300;
                InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? null : read(in);
                connection.disconnect();
            } catch (IOException e) {
                // An IO failure reaches onError with a null body and nothing that records the
                // exception, while an OkGo Response also carries the exception that failed the
                // request.
                ok = false;
            }
            Response<String> response = new Response<>(body);
            boolean success = ok;
            main.post(() -> {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            });
        });
    }

    private String formBody() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
