package com.taldedor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app without a device, beside the replacement shop server (stubs/server): boots
 * Robolectric with the app's PlayerApp (and the host set-up of robolectric.properties), launches the
 * LAUNCHER activity named in the manifest, prints its view tree, lets 2 s pass on the main
 * looper's clock (inside the 5 s that the signature check leaves each start), then starts and
 * prints the screen that the splash hands over to (past the intro pages, by their skip button, to
 * the home screen, which it lets run for 1 s of that clock so that the library tab shows its rows).
 * With -Dscreenshot=FILE.png (native graphics) it saves a picture of that last screen. Not a test (surefire skips the name); run:
 * mvn -q test-compile exec:exec@run-app
 */
public final class RunApp {
    public static void main(String[] args) {
        String shot = System.getProperty("screenshot", "");
        if (shot.isEmpty()) {
            System.clearProperty("screenshot");
        } else if (System.getProperty("robolectric.graphicsMode") == null) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // the replacement shop server, on 127.0.0.1 at the port public_url_server_request names
        TestHost.startServer();
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new AssertionError("no LAUNCHER activity in the manifest");
            Activity activity = start(intent);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = start(next);
            }
            // first run: the intro pages; their skip button leads home, as a user would press it
            if (activity instanceof com.taldedor.player.activity.IntroActivity) {
                activity.findViewById(ir.ac.samt.bookreader.R.id.btnSkip).performClick();
                activity = start(shadowOf(activity).getNextStartedActivity());
            }
            String shot = System.getProperty("screenshot");
            if (shot != null) {
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(shot)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: " + shot + " (" + root.getWidth() + "x" + root.getHeight() + ")");
            }
        }

        private static Activity start(Intent intent) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            if (activity instanceof com.taldedor.player.activity.HomeActivity) {
                // the library tab loads its rows 500 ms after it resumes
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            for (int i = 0; i < 20; i++) { // let posted work and background requests finish
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Launched " + cls.getName());
            dump(activity.getWindow().getDecorView(), "");
            return activity;
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() == View.GONE) return;
            StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
            if (v.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (Resources.NotFoundException e) {
                    line.append(" #").append(Integer.toHexString(v.getId()));
                }
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                line.append(" \"").append(((TextView) v).getText()).append('"');
            }
            line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                    .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
            System.out.println(line);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
