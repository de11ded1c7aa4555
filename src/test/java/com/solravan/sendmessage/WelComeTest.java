/*
 * Robolectric tests that build the splash activity and read which activity it starts next. They
 * cover three cases: nobody signed in, a user signed in first through signIn, and skip tapped
 * before the image arrives. The screenAfterSplash helper advances the paused main looper until a
 * start is recorded.
 */
package com.solravan.sendmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solravan.sendmessage.activity.HYLoginActivity;
import com.solravan.sendmessage.activity.MainActivity;
import com.solravan.sendmessage.activity.WelComeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: the splash shows the start image, then opens sign-in or, for a signed-in user, the main screen. */
public class WelComeTest extends AppTestCase {

    private static String screenAfterSplash() {
        WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The condition goes to waitFor (from AppTestCase). Each evaluation advances the main
        // looper by a second, so delayed posts such as a countdown get to run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // peek leaves the recorded start in place, so getNextStartedActivity below can still
            // take it.
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashLeadsToSignInWhenNobodyIsSignedIn() {
        assertEquals(HYLoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void skipBeforeTheStartImageComesOpensTheNextScreenOnce() {
        ActivityController<WelComeActivity> splash = Robolectric.buildActivity(WelComeActivity.class).create();
        // The click comes right after create, with no start or resume, so the image request is
        // still pending.
        splash.get().findViewById(R.id.tv_skip).performClick();
        splash.destroy();
        // The start image's answer comes after the splash has gone; a countdown would have run out.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(HYLoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the start it returns, so null here means the click and
        // the late answer did not both start a screen.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void splashLeadsToMainScreenWhenSomeoneIsSignedIn() {
        // Signing in runs before the splash is built, so the splash sees the signed-in user when
        // it decides.
        signIn("13800000001");
        assertEquals(MainActivity.class.getName(), screenAfterSplash());
    }
}
