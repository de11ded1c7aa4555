/*
 * Tests the sign-in flow end to end in Robolectric: the consent dialog on first start, the login
 * form, the sign-up and password-reset screens, and the WeChat entry. When a test wants to skip
 * the dialog, it sets the consent flag through MyApplication.editor. Accounts are made with
 * register, and the real activities are driven by typing, clicking and reading the activity each
 * one starts. Each test uses its own phone number, so accounts never collide.
 */
package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravan.sendmessage.activity.ForgetPasswordActivity;
import com.solravan.sendmessage.activity.HYLoginActivity;
import com.solravan.sendmessage.activity.HYRegistActivity;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.activity.SettingActivity;
import com.solravan.sendmessage.activity.WebYinSiActivity;
import com.solravan.sendmessage.activity.WelComeActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.httpUtil.HYContent;
import com.solravan.sendmessage.util.event.ShowGuidEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;

/** Consent on first start, sign-in, sign-up, forgotten password and WeChat sign-in. */
public class SignInTest extends AppTestCase {

    /**
     * Depth-first, pre-order search for the first view whose text equals the string exactly. Any
     * TextView subclass, such as a dialog button, can match. For a decor holding a message and two
     * buttons, the message is tried first, then each button in child order; null comes back when
     * nothing matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once
        // instead of reaching the cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Creates an account with password secret12 by first asking for an SMS code, then signing up
     * with server.smsCode(phone). The reset test later relies on this password no longer working.
     */
    private static void register(String phone) {
        post("GET_CODE_URL", "userName", phone);
        post("RegistURL", "userName", phone, "password", "secret12", "validateCode", server.smsCode(phone));
    }

    private static HYLoginActivity consentedLogin() {
        // commit writes the flag before the activity is built, so the screen starts as if consent
        // was already given and shows no dialog.
        MyApplication.editor.putBoolean("is_tongyi_yixie", true).commit();
        return Robolectric.buildActivity(HYLoginActivity.class).setup().get();
    }

    @Test
    public void firstStartAsksConsentOnceAndItsLinksOpenTheAgreements() throws IOException {
        // No consent flag is set here, so creating the login screen raises the consent dialog.
        HYLoginActivity login = Robolectric.buildActivity(HYLoginActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Each link is found by its visible text in the dialog. It must start WebYinSiActivity
        // with a "souce" extra that picks the page: fuwu for the service agreement, yinsi for the
        // privacy policy. Building that activity from the intent checks the page it loads.
        byText(dialog.getWindow().getDecorView(), "《服务协议》").performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebYinSiActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("fuwu", page.getStringExtra("souce"));
        assertTrue(loadedAgreement(Robolectric.buildActivity(WebYinSiActivity.class, page).setup().get()).contains("用户服务协议"));
        byText(dialog.getWindow().getDecorView(), "《隐私政策》").performClick();
        page = shadowOf(login).getNextStartedActivity();
        assertEquals("yinsi", page.getStringExtra("souce"));
        assertTrue(loadedAgreement(Robolectric.buildActivity(WebYinSiActivity.class, page).setup().get()).contains("<h3>隐私政策</h3>"));

        // Idling the main looper lets the click's posted work run before the dialog and the stored
        // flag are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(MyApplication.mSettings.getBoolean("is_tongyi_yixie", false));
        // A login screen built after consent raises no new dialog, so the latest dialog is still
        // the accepted one.
        Robolectric.buildActivity(HYLoginActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void declinedConsentClosesTheApp() {
        // A second screen is opened first to show that declining finishes it too, not only the
        // login screen.
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        HYLoginActivity login = Robolectric.buildActivity(HYLoginActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertTrue(other.isFinishing());
        assertFalse(MyApplication.mSettings.getBoolean("is_tongyi_yixie", false));
    }

    @Test
    public void signInOpensTheMainScreenAndLaterStartsSkipSignIn() {
        register("13600060001");
        HYLoginActivity login = consentedLogin();
        type(login, R.id.et_user_name, "13600060001");
        type(login, R.id.et_user_psw, "secret12");
        ((CheckBox) login.findViewById(R.id.cb_xiexi)).setChecked(true);
        // The agreement box was ticked first; without it the click stops at the consent toast, as
        // the next test shows.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("13600060001", MyApplication.mSettings.getString("LOGIN_NAME", ""));
        String device = MyApplication.mSettings.getString(HYContent.VirtualDeviceNumber, "");
        // Only the VD prefix of the number sign-in stored is checked; the value is kept to compare
        // after the start screen.
        assertTrue(device.startsWith("VD"));

        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The start image's countdown runs on the looper's clock once the answer has arrived.
        waitFor(() -> {
            // Each check advances the main looper by one second, so the countdown moves on until
            // the welcome screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return welcome.isFinishing();
        });
        // After sign-in, the welcome screen goes straight to the main screen and skips the login
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // The start image's answer carries no device number: the one the backend gave stays.
        assertEquals(device, MyApplication.mSettings.getString(HYContent.VirtualDeviceNumber, ""));
    }

    @Test
    public void signInChecksTheFormAndShowsTheServerRefusal() {
        register("13600060002");
        HYLoginActivity login = consentedLogin();
        EditText password = login.findViewById(R.id.et_user_psw);
        type(login, R.id.et_user_name, "13600060002");
        type(login, R.id.et_user_psw, "wrong123");
        // The first click is refused while the agreement box is unticked.
        login.findViewById(R.id.btn_login).performClick();
        toast("请先同意协议后登录哦");
        ((CheckBox) login.findViewById(R.id.cb_xiexi)).setChecked(true);
        // With the box ticked, the wrong password is sent, and the server's refusal is what the
        // toast shows.
        login.findViewById(R.id.btn_login).performClick();
        toast("密码错误");
        // Five characters, one below the six the form asks for, are caught on the form.
        type(login, R.id.et_user_psw, "12345");
        login.findViewById(R.id.btn_login).performClick();
        toast("请输入大于等于6位的密码");
        // The seven-digit account is reported while the password is still five characters, so the
        // account check comes before the password check.
        type(login, R.id.et_user_name, "1360006");
        login.findViewById(R.id.btn_login).performClick();
        toast("请输入你的账号必须大于8位");
        // No refusal finishes the screen or sets the logged-in flag.
        assertFalse(login.isFinishing());
        assertFalse(MyApplication.mSettings.getBoolean("isloginac", false));

        ((CheckBox) login.findViewById(R.id.cb_show_pwd)).setChecked(true);
        // Ticking the show-password box removes the masking, and unticking it puts the masking
        // back.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) login.findViewById(R.id.cb_show_pwd)).setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void signUpWithSmsCodeSignsIn() {
        HYLoginActivity login = consentedLogin();
        // Sign-up is started for a result, and that result is later handed back to the login
        // screen.
        login.findViewById(R.id.tv_regist).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        HYRegistActivity regist = Robolectric.buildActivity(HYRegistActivity.class, request).setup().get();
        type(regist, R.id.account_et, "13600060003");
        regist.findViewById(R.id.getCode_btn).performClick();
        toast("发送验证码成功！");
        // The label is read right after the click, before any looper time passes, so the count
        // still reads 60.
        assertEquals("发送中(60)", ((TextView) regist.findViewById(R.id.getCode_btn)).getText().toString());
        type(regist, R.id.code_et, server.smsCode("13600060003"));
        type(regist, R.id.password_et, "signup123");
        type(regist, R.id.password_et_two, "signup123");
        regist.findViewById(R.id.regist_btn).performClick();
        waitFor(regist::isFinishing);
        assertEquals(1000, shadowOf(regist).getResultCode());
        // Result code 1000 is delivered with the sign-up's result intent, and the login screen
        // answers by opening the main screen.
        shadowOf(login).receiveResult(request, 1000, shadowOf(regist).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MyApplication.mSettings.getBoolean("isloginac", false));
        // A direct login with the new password shows the account exists on the server.
        assertEquals("success", post("LOGIN_URL", "username", "13600060003", "password", "signup123").getString("status"));
    }

    @Test
    public void signUpChecksTheFormAndTheCode() {
        // Each click below fixes the fault the last one reported, so the checks are reached in
        // order: empty phone, mismatched passwords, short password, missing code, wrong code.
        HYRegistActivity regist = Robolectric.buildActivity(HYRegistActivity.class).setup().get();
        regist.findViewById(R.id.regist_btn).performClick();
        toast("手机号码不能为空！");
        type(regist, R.id.account_et, "13600060004");
        type(regist, R.id.password_et, "signup123");
        type(regist, R.id.password_et_two, "signup124");
        regist.findViewById(R.id.regist_btn).performClick();
        toast("两次密码不一致");
        // short12 has seven characters, one under the eight sign-up asks for, while the login form
        // accepts six.
        type(regist, R.id.password_et, "short12");
        type(regist, R.id.password_et_two, "short12");
        regist.findViewById(R.id.regist_btn).performClick();
        toast("密码长度不能少于8位！");
        type(regist, R.id.password_et, "signup123");
        type(regist, R.id.password_et_two, "signup123");
        regist.findViewById(R.id.regist_btn).performClick();
        toast("验证码不能为空！");
        // All form checks now pass, so this made-up code reaches the code check and is refused.
        type(regist, R.id.code_et, "000000");
        regist.findViewById(R.id.regist_btn).performClick();
        toast("验证码错误");
        assertFalse(regist.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        register("13600060005");
        HYLoginActivity login = consentedLogin();
        login.findViewById(R.id.tv_forwordPassword).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, request).setup().get();
        type(forget, R.id.account_et, "13600060005");
        forget.findViewById(R.id.getCode_btn).performClick();
        toast("发送验证码成功！");
        type(forget, R.id.code_et, "12345");
        // The code is checked when its field loses focus, so focus moves in and then out. The
        // five-digit code is refused, and the mark keeps no tint.
        forget.findViewById(R.id.code_et).requestFocus();
        forget.findViewById(R.id.password_et).requestFocus();
        toast("验证码错误");
        ImageView mark = forget.findViewById(R.id.iv_yanzheng_1);
        assertNull(mark.getImageTintList());
        type(forget, R.id.code_et, server.smsCode("13600060005"));
        forget.findViewById(R.id.code_et).requestFocus();
        forget.findViewById(R.id.password_et).requestFocus();
        // With the right code, the same focus change tints the mark; the tint is waited for rather
        // than read at once.
        waitFor(() -> mark.getImageTintList() != null);
        type(forget, R.id.password_et, "forgot123");
        // Mismatched passwords are refused first; the matching pair then finishes the screen.
        type(forget, R.id.password_et_two, "forgot124");
        forget.findViewById(R.id.regist_btn).performClick();
        toast("两次密码不一致");
        type(forget, R.id.password_et_two, "forgot123");
        forget.findViewById(R.id.regist_btn).performClick();
        waitFor(forget::isFinishing);
        // The new password logs in, and the one register set is refused.
        assertEquals("success", post("LOGIN_URL", "username", "13600060005", "password", "forgot123").getString("status"));
        assertEquals("fail", post("LOGIN_URL", "username", "13600060005", "password", "secret12").getString("status"));
    }

    @Test
    public void weChatSignInIsRefused() {
        HYLoginActivity login = consentedLogin();
        login.findViewById(R.id.llWXLogin).performClick();
        toast("开发中...");
        // An event carrying a WeChat code is posted on the default bus. The code shows up in a
        // WChartUtil log, but the login screen is not registered and stays open.
        EventBus.getDefault().post(new ShowGuidEvent(1000, "wx-code-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("WChartUtil").get(0).msg.contains("wx-code-1"));
        assertFalse(login.isFinishing());
        assertFalse(EventBus.getDefault().isRegistered(login));
    }
}
