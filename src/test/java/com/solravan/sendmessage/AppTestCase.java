package com.solravan.sendmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.core.view.OneShotPreDrawListener;

import com.luck.picture.lib.utils.DoubleUtils;
import com.solravan.sendmessage.base.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solravan.sendmessage.bean.HuoYunBean;
import com.solravan.sendmessage.util.DialogUtil;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.wxPayUtil.PayListenerUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/**
 * Base of the app's tests: the real app under Robolectric, pointed at the backend replacement that
 * runs in this JVM. HTTP answers come back on the main looper, so tests wait for them with waitFor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    protected static BackendServer server;

    @Before
    public void pointAppAtServer() throws ReflectiveOperationException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        MyApplication.editor.putString("server_address", server.baseUrl())
                .putString("agreement_address", server.baseUrl()).commit();
        // Static state outlives a test under Robolectric: FileProvider keeps the roots of the first test's
        // data directory, screens of earlier tests would hear payment results, and PictureSelector drops a
        // tap within 600 ms of the last one it remembers.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        setStatic(PayListenerUtils.class, "instance", null);
        setStatic(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** The progress dialog lives in a static field: none may outlive its test. */
    @After
    public void hideProgress() {
        DialogUtil.hideProgress();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The backend can't be reached until online(). */
    protected static void offline() {
        MyApplication.editor.putString("server_address", "http://127.0.0.1:1/").commit();
    }

    protected static void online() {
        MyApplication.editor.putString("server_address", server.baseUrl()).commit();
    }

    /**
     * The adapter's row checks still waiting on the view's window once it has been laid out and
     * drawn again: its layout listeners and the one-shot listeners that run its code. Each bind
     * adds one; none may be left.
     */
    protected static long rowChecks(Class<?> adapter, View view) throws ReflectiveOperationException {
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long n = 0;
        for (String name : new String[]{"mOnGlobalLayoutListeners", "mOnPreDrawListeners"}) {
            Object listeners = field(ViewTreeObserver.class, name, view.getViewTreeObserver());
            for (Object l : listeners == null ? new ArrayList<>() : (List<?>) field(listeners.getClass(), "mData", listeners)) {
                Object code = l instanceof OneShotPreDrawListener ? field(OneShotPreDrawListener.class, "mRunnable", l) : l;
                n += code.getClass().getEnclosingClass() == adapter ? 1 : 0;
            }
        }
        return n;
    }

    private static Object field(Class<?> type, String name, Object of) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the text into the screen's field. */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until the app has shown this toast. */
    protected static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A form POST straight to the backend, for a test's setup: post("LOGIN_URL", "username", p, ...). */
    public static JSONObject post(String endpoint, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + endpoint).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return JSON.parseObject(bytes.toString("UTF-8"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the backend answers at the address that the agreement page (WebYinSiActivity) loaded. */
    protected static String loadedAgreement(Activity page) throws IOException {
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers the phone at the backend (password "secret12") and signs the app in as that user. */
    public static HuoYunBean signIn(String phone) {
        post("GET_CODE_URL", "userName", phone);
        post("RegistURL", "userName", phone, "password", "secret12", "validateCode", server.smsCode(phone));
        HuoYunBean user = post("LOGIN_URL", "username", phone, "password", "secret12")
                .getJSONObject("obj").toJavaObject(HuoYunBean.class);
        HYContent.saveUser(user);
        return user;
    }
}
