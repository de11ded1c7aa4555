/*
 * Walks the app's screens from the launcher activity as a waiting user would, saving a picture of
 * each one. Each pass first waits in real time, then draws the current activity and any dialog
 * showing over it. It then advances the main looper in one-second steps, up to five, to catch the
 * next activity started, and builds that one from its intent. The walk ends at the first screen
 * that starts nothing.
 */
package com.solravan.sendmessage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.solravan.sendmessage.activity.WelComeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start: runs the launcher WelComeActivity in Robolectric against the backend replacement and
 * follows the screens it opens, writing a PNG of each under target/screens/. Run it with
 * mvn -B test -Dtest=StartRunner (it is not part of the plain test run).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner extends AppTestCase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        for (int n = 1; screen != null; n++) {
            Activity shown = screen;
            // Real time, not looper time, passes here, giving replies made off the main looper a
            // chance to arrive before the picture.
            long answered = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > answered);
            // The counter prefix keeps the files in visit order, for example 1-WelComeActivity
            // first.
            shoot(shown, n + "-" + shown.getClass().getSimpleName());
            Intent next = null;
            for (int second = 0; second < 5 && next == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The short sleep gives work off the main looper a moment between looper steps.
                Thread.sleep(100);
                next = shadowOf(shown).getNextStartedActivity();
            }
            // The next class is loaded by name and built with the same intent, so its extras reach
            // it.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Draws the activity's window, and a dialog shown over it, into target/screens/NAME.png. */
    private static void shoot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            // Centres the dialog: for a 1080-wide screen and a 900-wide dialog, it is shifted
            // right by 90.
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
