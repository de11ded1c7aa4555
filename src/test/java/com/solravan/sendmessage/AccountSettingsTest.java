/*
 * Drives the real settings, profile and My-tab screens under Robolectric against the in-JVM
 * backend. Each test taps a row, types into fields and waits for a toast, a finishing screen or a
 * saved setting. It then checks the result straight at the backend through signsIn or post.
 * Robolectric only records the screens a tap starts, so open or the test builds each next screen
 * from the recorded intent, and receiveResult hands results back by hand. The backend is static
 * and started once, so the tests that sign in each use their own phone number.
 */
package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solravan.sendmessage.activity.BindPhoneActivity;
import com.solravan.sendmessage.activity.EditPasswordActivity;
import com.solravan.sendmessage.activity.HYLoginActivity;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.activity.MyHomeActivity;
import com.solravan.sendmessage.activity.PermissionActvity;
import com.solravan.sendmessage.activity.ReSetPasswordActivity;
import com.solravan.sendmessage.activity.SettingActivity;
import com.solravan.sendmessage.activity.UserNameActivity;
import com.solravan.sendmessage.activity.WebYinSiActivity;
import com.solravan.sendmessage.activity.WelComeActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.fragment.MyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

/** Settings and My tab account features: password, bound phone, sign-out, deletion, consent, permissions. */
public class AccountSettingsTest extends AppTestCase {

    /**
     * Presses OK on the newest dialog, which must be an AlertDialog or the cast fails, then idles
     * the main looper so that work posted by the click runs before the test continues.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so a second call sees the next
     * launch. If the tap started nothing, the intent is null and the assertion fails with an
     * exception. The screen is built from that same intent so that it gets the extras its caller
     * put in.
     */
    private static <T extends Activity> T open(Activity from, View row, Class<T> screen) {
        row.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Returns the view from the first MyFragment attached to MainActivity. It fails the test if
     * none is attached.
     */
    private static View myTab(MainActivity main, int id) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                return f.requireView().findViewById(id);
            }
        }
        throw new AssertionError("no My tab");
    }

    /**
     * Asks the backend directly and bypasses the app. It is true only when the login status is
     * "success".
     */
    private static boolean signsIn(String phone, String password) {
        return "success".equals(post("LOGIN_URL", "username", phone, "password", password).getString("status"));
    }

    @Test
    public void agreementRowsLoadTheAgreementsFromTheBackend() throws IOException {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        WebYinSiActivity service = open(setting, setting.findViewById(R.id.ll_fuwu), WebYinSiActivity.class);
        assertTrue(loadedAgreement(service).contains("用户服务协议"));
        WebYinSiActivity privacy = open(setting, setting.findViewById(R.id.ll_yinsi), WebYinSiActivity.class);
        assertTrue(loadedAgreement(privacy).contains("<h3>隐私政策</h3>"));
    }

    /**
     * The toasts give the order of the screen's checks. A submit with everything empty reports the
     * empty phone number first. Then come mismatched passwords and a length under six. Only then
     * does the backend refuse a wrong old password.
     */
    @Test
    public void passwordChangeRefusesAWrongOldPassword() {
        signIn("13600061001");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditPasswordActivity edit = open(setting, setting.findViewById(R.id.ll_set_psw), EditPasswordActivity.class);
        edit.findViewById(R.id.btn_submit).performClick();
        toast("手机号码不能为空！");
        type(edit, R.id.et_phone, "13600061001");
        type(edit, R.id.et_new_psw, "changed1");
        type(edit, R.id.et_new_psw_2, "changed2");
        edit.findViewById(R.id.btn_submit).performClick();
        toast("两次密码不一致");
        type(edit, R.id.et_new_psw, "chan1");
        type(edit, R.id.et_new_psw_2, "chan1");
        // "chan1" has five characters. The length toast appears while the old-password field is
        // still empty.
        edit.findViewById(R.id.btn_submit).performClick();
        toast("密码长度不能少于6位！");
        type(edit, R.id.et_new_psw, "changed1");
        type(edit, R.id.et_new_psw_2, "changed1");
        type(edit, R.id.et_old_psw, "notmine1");
        edit.findViewById(R.id.btn_submit).performClick();
        toast("原密码错误");
        // A refused old password keeps the form open for another try.
        assertFalse(edit.isFinishing());
        // signIn registers every test user with "secret12".
        type(edit, R.id.et_old_psw, "secret12");
        edit.findViewById(R.id.btn_submit).performClick();
        // The answer arrives on the main looper, so the test waits instead of checking at once.
        waitFor(edit::isFinishing);
        // Both directions are checked: the new password is accepted and the old one is now
        // refused.
        assertTrue(signsIn("13600061001", "changed1"));
        assertFalse(signsIn("13600061001", "secret12"));
    }

    @Test
    public void boundPhoneIsChangedWithCodesForTheOldAndTheNewPhone() {
        signIn("13600061002");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ReSetPasswordActivity old = open(setting, setting.findViewById(R.id.ll_reset_bind_phone), ReSetPasswordActivity.class);
        old.findViewById(R.id.request_code).performClick();
        toast("手机号码不能为空！");
        type(old, R.id.et_phone, "13600061002");
        old.findViewById(R.id.request_code).performClick();
        toast("发送验证码成功！");
        // A two-digit code and a wrong five-digit code give two different messages.
        type(old, R.id.et_old_code, "12");
        old.findViewById(R.id.btn_submit).performClick();
        toast("请输入正确的验证码");
        type(old, R.id.et_old_code, "12345");
        old.findViewById(R.id.btn_submit).performClick();
        toast("验证码错误");
        // server.smsCode is the code the backend sent to that phone when the code was requested.
        type(old, R.id.et_old_code, server.smsCode("13600061002"));
        old.findViewById(R.id.btn_submit).performClick();
        // The next screen starts only after the old phone's code has been accepted, so the test
        // polls the recorded launches.
        waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
        Intent request = shadowOf(old).getNextStartedActivity();
        // Built from the recorded intent so that it carries whatever the old-phone screen passed
        // on.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, request).setup().get();
        type(bind, R.id.et_phone, "13600061003");
        bind.findViewById(R.id.request_code).performClick();
        toast("发送验证码成功！");
        type(bind, R.id.et_new_code, server.smsCode("13600061003"));
        bind.findViewById(R.id.btn_submit).performClick();
        waitFor(bind::isFinishing);
        // 1000 is the result code this test treats as a successful bind; the old-phone screen
        // closes when it receives it.
        assertEquals(1000, shadowOf(bind).getResultCode());
        // Robolectric does not send results between screens it built separately, so the result is
        // delivered by hand.
        shadowOf(old).receiveResult(request, 1000, null);
        assertTrue(old.isFinishing());
        // The account moves to the new number and keeps its password; the old number no longer
        // signs in.
        assertTrue(signsIn("13600061003", "secret12"));
        assertFalse(signsIn("13600061002", "secret12"));
    }

    @Test
    public void signOutShowsSignInAndTheMainScreenNoLongerOpens() {
        signIn("13600061004");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        HYLoginActivity login = open(setting, setting.findViewById(R.id.btn_login_out), HYLoginActivity.class);
        // This checks a view on the sign-in screen opened from sign-out.
        assertEquals(View.VISIBLE, login.findViewById(R.id.titleLayLeft).getVisibility());
        // After sign-out, a freshly created main screen finishes at once.
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The start image's countdown runs on the looper's clock once the answer has arrived.
        waitFor(() -> {
            // waitFor's idle runs only tasks that are already due. Without advancing the clock a
            // second per pass, the countdown would never fire, and the wait would time out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return welcome.isFinishing();
        });
        assertEquals(HYLoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountDeletedInSettingsAfterANicknameChangeIsGoneAndSignedOut() {
        signIn("13600061005");
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        UserNameActivity name = open(home, home.findViewById(R.id.re_name), UserNameActivity.class);
        type(name, R.id.et_user_name, "小王");
        name.findViewById(R.id.btn_confirm).performClick();
        // Passes the name screen's result to the profile screen with code 1000 and the name
        // screen's own result intent. The test then waits for the profile screen to store the new
        // nickname.
        shadowOf(home).receiveResult(name.getIntent(), 1000, shadowOf(name).getResultIntent());
        waitFor(() -> "小王".equals(MyApplication.mSettings.getString("NickName", "")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        myTab(main, R.id.ll_shezhi).performClick();
        // This intent is kept as the request for receiveResult below.
        Intent request = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        setting.findViewById(R.id.ll_zhuxiao).performClick();
        confirm();
        waitFor(setting::isFinishing);
        // The settings screen's own result code is forwarded, so the main screen's reaction
        // depends on what settings returned.
        shadowOf(main).receiveResult(request, shadowOf(setting).getResultCode(), null);
        assertTrue(main.isFinishing());
        // The default is true, so this passes only if the sign-in flag was actually written as
        // false.
        assertFalse(MyApplication.mSettings.getBoolean("isloginac", true));
        // The backend reports the deleted number as not registered.
        assertEquals("该手机号未注册", post("LOGIN_URL", "username", "13600061005", "password", "secret12").getString("massage"));
    }

    @Test
    public void consentWithdrawnInSettingsSignsOutAndAsksAgain() {
        // Consent is set beforehand so that the withdrawal has a stored consent to clear.
        MyApplication.editor.putBoolean("is_tongyi_yixie", true).commit();
        signIn("13600061006");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        myTab(main, R.id.ll_shezhi).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        setting.findViewById(R.id.ll_chexiao).performClick();
        confirm();
        // No wait is needed: the settings screen has already finished by the time confirm's idle
        // returns.
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(setting).getResultCode(), null);
        assertTrue(main.isFinishing());
        assertFalse(MyApplication.mSettings.getBoolean("isloginac", true));
        // The previous dialog is kept so that the check below needs a new dialog shown by the
        // sign-in screen, not one left over from this test.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(HYLoginActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myTabDeletesTheAccountWithdrawsConsentAndOpensPermissions() {
        signIn("13600061007");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        myTab(main, R.id.ll_quanxian).performClick();
        // The permissions row only starts the screen; nothing is requested here.
        assertEquals(PermissionActvity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        myTab(main, R.id.ll_zhuxiao).performClick();
        confirm();
        // Deletion from the My tab finishes the main screen only after the backend answers.
        waitFor(main::isFinishing);
        assertEquals("fail", post("LOGIN_URL", "username", "13600061007", "password", "secret12").getString("status"));

        // The first part of this test has signed the app out, so the second user signs in on fresh
        // state with consent set again.
        MyApplication.editor.putBoolean("is_tongyi_yixie", true).commit();
        signIn("13600061008");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        myTab(again, R.id.ll_chexiao).performClick();
        confirm();
        assertTrue(again.isFinishing());
        // Withdrawing consent from the My tab clears the stored consent, not just the sign-in
        // flag.
        assertFalse(MyApplication.mSettings.getBoolean("is_tongyi_yixie", true));
        assertFalse(MyApplication.mSettings.getBoolean("isloginac", true));
    }

    @Test
    public void permissionsScreenShowsEachStateAndAsksForOneThatIsOff() {
        // Only the location permissions are granted, so row 0 shows as on and row 1 as off.
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PermissionActvity screen = open(setting, setting.findViewById(R.id.ll_quanxian), PermissionActvity.class);
        ListView list = screen.findViewById(R.id.lv_quanxian);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("已开启", state(list, 0));
        assertEquals("开启权限", state(list, 1));
        // The click is made with a row view from the adapter, at position 1 with id 1, as the
        // ListView would pass them.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Tapping a row that is off asks for its permission, here CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric grants nothing on its own. The test grants the permission, then sends the
        // screen the callback with result 0, which is PackageManager.PERMISSION_GRANTED.
        shadowOf(MyApplication.instance).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // state builds a fresh row, so this reads what the adapter reports after the callback.
        assertEquals("已开启", state(list, 1));
    }

    /**
     * Asks the adapter for a new row view with nothing to recycle, then reads that row's state
     * label.
     */
    private static String state(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.tv_state)).getText().toString();
    }
}
