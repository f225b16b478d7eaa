/*
 * Tests the app's launch under Robolectric: the splash screen's database set-up, its purge of the
 * old request cache, and its hand-over to IntroActivity 2 s after start or at once on a tap. A
 * further test follows the first run through intro and home to the server's configured link. The
 * helpers cacheRows and cache read and seed the request_cache table along with its matching files
 * in the cache directory.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.TestHost;

import app.callbacks.AppDatabase;
import ir.ac.samt.bookreader.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * COUNT(*) always yields one row, so moveToFirst and getLong(0) read the count, which is 0
     * when no row matches.
     */
    private static long cacheRows(String url) {
        try (Cursor c = AppDatabase.database.rawQuery("SELECT COUNT(*) FROM request_cache WHERE request_url=?", new String[]{url})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /**
     * Seeds one cache entry, a row with an etag, its URL and its date, plus the "<url>.cf" file
     * beside it.
     */
    private static void cache(String url, String date) throws Exception {
        ContentValues values = new ContentValues();
        values.put("etag", "e");
        values.put("request_url", url);
        values.put("cache_date", date);
        AppDatabase.database.insert("request_cache", null, values);
        // createNewFile returns false if the file already exists, so seeding the same URL twice
        // fails here.
        assertTrue(new File(PlayerApp.getCacheDirectory(), url + ".cf").createNewFile());
    }

    @Test
    public void startShowsLogoPurgesOldCacheAndHandsOver() throws Exception {
        // the app's own PlayerApp ran its set-up and opened the database
        assertTrue(RuntimeEnvironment.getApplication() instanceof PlayerApp);
        assertNotNull(AppDatabase.database);
        cache("old", "2000-01-01 10:00:00");
        // The fresh row is dated now in the same format as the old one, so only its age sets the
        // two apart.
        cache("fresh", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.imgLogosplash).getVisibility());
        // Each listed table must appear in sqlite_master, so the splash start has created it.
        for (String table : new String[]{"product", "download", "annotation", "bookmark", "notification", "request_cache"}) {
            try (Cursor c = AppDatabase.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table})) {
                assertTrue(table, c.moveToFirst());
            }
        }
        // The old entry loses both its row and its file, while the fresh one keeps both.
        assertEquals(0, cacheRows("old"));
        assertFalse(new File(PlayerApp.getCacheDirectory(), "old.cf").exists());
        assertEquals(1, cacheRows("fresh"));
        assertTrue(new File(PlayerApp.getCacheDirectory(), "fresh.cf").exists());

        // the hand-over comes 2 s later, inside the 5 s that the refused signature check leaves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // At 1.9 s nothing has been started yet.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // 200 ms more crosses the 2 s mark, and IntroActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunOpensTheConfiguredLink() throws Exception {
        // The server is needed for the configuration that home reads.
        TestHost.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // 2.1 s passes the splash's 2 s hand-over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        intro.skipButton.performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        // the first home opens the link of the server's config (the catalog's, not expired)
        // through the app's own link handling
        Intent[] view = new Intent[1];
        // Drains the started intents in order until it finds a VIEW one; any other intent is
        // skipped.
        TestHost.waitFor(() -> {
            for (Intent next; view[0] == null && (next = shadowOf(home).getNextStartedActivity()) != null; )
                if (Intent.ACTION_VIEW.equals(next.getAction()))
                    view[0] = next;
            return view[0] != null;
        });
        // The VIEW intent is limited to the app's package, so URIHandler handles it.
        assertEquals(home.getPackageName(), view[0].getPackage());
        Intent content = shadowOf(Robolectric.buildActivity(URIHandler.class, view[0]).setup().get()).getNextStartedActivity();
        assertEquals(ShopContentDetailActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("103", content.getStringExtra("id"));
    }

    @Test
    public void aTapOnTheSplashHandsOverAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((View) splash.findViewById(R.id.imgLogosplash).getParent()).performClick();
        // Idling runs the click's posted work, which starts IntroActivity at once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the delayed hand-over was taken back: nothing starts again at 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // getNextStartedActivity already took the first start off, so null means no second start.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
