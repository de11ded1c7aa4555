/*
 * Tests the update check that MainActivity runs after sign-in, against a latest version the server
 * is given, forced or not. Helpers wait for the alert dialog, press its buttons, and pick started
 * activities out of the application's list by action or class. installed then reads back the
 * package the installer was handed. Each test signs in with its own number, and the after-hook
 * resets the latest version so other tests see no newer one.
 */
package com.solravan.sendmessage;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.util.upData.UpDataVersionActivity;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The version check on the main screen, the update screen that answers open, and the download. */
public class UpdateTest extends AppTestCase {
    /**
     * Both storage permissions, which the forced-update test denies and grants together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void noUpdateForOtherTests() {
        // 3.0.0 unforced is the version noNewerVersionShowsNothing treats as current, so it brings
        // up no dialog.
        server.setLatestVersion("3.0.0", false);
    }

    /** The next started activity with this action or class; earlier other ones are passed over. */
    private static Intent next(String actionOrClass) {
        // A one-element array lets the lambda hand back the match, since it cannot assign a local.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call drains the application's started activities; intents that don't match are
            // consumed and cannot be found later.
            for (Intent i; (i = shadowOf(MyApplication.instance).getNextStartedActivity()) != null; ) {
                // The null component check covers implicit intents, such as the installer's
                // ACTION_VIEW, which can match only by action.
                if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static AlertDialog alert() {
        // Waits until the dialog both exists and is showing, so an earlier dismissed dialog does
        // not satisfy it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the alert dialog shown. */
    private static AlertDialog press(int button) {
        AlertDialog dialog = alert();
        dialog.getButton(button).performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Waits for the installer to be started and reads the package it was handed. */
    private static String installed() throws Exception {
        Intent install = next(Intent.ACTION_VIEW);
        // The intent must carry the package-archive type. Its content is read in full as UTF-8, so
        // a test can compare it with the expected text.
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = MyApplication.instance.getContentResolver().openInputStream(install.getData())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static MainActivity main(String phone, String latest, boolean force) {
        signIn(phone);
        // The version is set after sign-in and before the main screen is built, since building it
        // runs the check.
        server.setLatestVersion(latest, force);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void aNormalUpdateCanBePutOffOrDownloadedAndInstalled() throws Exception {
        // Storage is granted first, so a normal update goes straight to the dialog.
        shadowOf(MyApplication.instance).grantPermissions(STORAGE);
        MainActivity main = main("13600090001", "3.1.0", false);
        assertEquals("您有新版本请及时更新", shadowOf(alert()).getMessage().toString());
        assertFalse(press(BUTTON_NEGATIVE).isShowing());
        assertFalse(main.isFinishing());

        // A second main screen repeats the check and shows the dialog again; this time accepting
        // leads to the installer.
        Robolectric.buildActivity(MainActivity.class).setup();
        press(BUTTON_POSITIVE);
        assertEquals("Stand-in package of version 3.1.0\n", installed());
    }

    @Test
    public void aForcedUpdateWaitsForStoragePermissionAndRefusingItClosesTheApp() {
        MainActivity main = main("13600090002", "3.1.0", true);
        // Without storage permission, a forced update asks for it first and shows nothing until
        // the result arrives.
        waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        // Request code 10 is passed to the screen's own handler; denial gives a toast and no
        // dialog.
        main.onRequestPermissionsResult(10, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals("请同意权限后重试", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(MyApplication.instance).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(10, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Once permission is granted the dialog appears, and declining a forced update finishes
        // the main screen.
        press(BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void anAnswerWithAForcedUpdateOpensTheUpdateScreenWhoseSheetDownloads() throws Exception {
        main("13600090003", "3.2.0", true);
        UpDataVersionActivity screen = Robolectric.buildActivity(UpDataVersionActivity.class,
                next(UpDataVersionActivity.class.getName())).setup().get();
        assertEquals(server.baseUrl() + "update.html", shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        alert();
        // Back returns true and only shows a toast, so the forced-update screen stays.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("请及时更新", ShadowToast.getTextOfLatestToast());
        press(BUTTON_POSITIVE);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet shows the version the server gave, here 3.2.0.
        assertEquals("版本号：3.2.0", ((TextView) sheet.findViewById(R.id.tv_banben_number)).getText().toString());
        sheet.findViewById(R.id.iv_download).performClick();
        assertEquals("Stand-in package of version 3.2.0\n", installed());
    }

    @Test
    public void aNormalUpdateScreenShowsThePageWhoseDownloadNeedsTheInstallPermission() throws Exception {
        main("13600090004", "3.1.0", false);
        UpDataVersionActivity screen = Robolectric.buildActivity(UpDataVersionActivity.class,
                next(UpDataVersionActivity.class.getName())).setup().get();
        press(BUTTON_POSITIVE);
        Dialog sheet = ShadowDialog.getLatestDialog();
        WebView page = sheet.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "files/app-3.1.0.apk", url);
        DownloadListener download = shadowOf(page).getDownloadListener();
        // The first download opens the unknown-sources settings screen while installs aren't
        // allowed. After setCanRequestPackageInstalls(true), the same download reaches the
        // installer.
        download.onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
        next(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        shadowOf(MyApplication.instance.getPackageManager()).setCanRequestPackageInstalls(true);
        download.onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
        assertEquals("Stand-in package of version 3.1.0\n", installed());
        sheet.findViewById(R.id.iv_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noNewerVersionShowsNothing() {
        shadowOf(MyApplication.instance).grantPermissions(STORAGE);
        MainActivity main = main("13600090005", "3.0.0", false);
        // A log under the "user" tag is waited for as the sign the check was handled; idle then
        // runs posted UI work before asserting no dialog.
        waitFor(() -> !ShadowLog.getLogsForTag("user").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main.isFinishing());
    }
}
