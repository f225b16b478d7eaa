/*
 * Robolectric tests of messages and background work against the test shop server. Message syncs
 * are started by WorkManager, broadcasts, a direct call, a failure callback and push messages, and
 * the app stores, fetches and shows messages from them. Tests share app-wide state: AppSettings
 * preferences, the NotificationDownloadDao tables, ApiClient.executor and the notification
 * manager, so later tests can still see notifications from earlier ones. The server's published
 * update, PlayerApp.random and the default time zone are put back in finally blocks. WorkManager
 * calls go through a one-thread executor that tearDown stops. Results are awaited by polling with
 * TestHost.waitFor and idling the main looper.
 */
package com.taldedor.player.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.NotificationActivity;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.notify.MyFirebaseMessagingService;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.workmanager.NotifBodyWorker;

import app.bazaar.UpdateCheckStub;
import app.callbacks.AppDatabase;
import app.image.NotificationSyncCallback;
import app.data.db.NotificationDownloadDao;
import app.update.AppUpdater;
import hashing.UrlHasher;
import ir.ac.samt.bookreader.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import shopserver.ShopServer;

/**
 * Messages and background work: the what's-new sync (from the worker PlayerApp schedules, and from
 * the boot and connectivity broadcasts), pending activations, push messages, the display alarm and
 * the workers that show a message (picture, body, long text).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * The notification id that shown() reads messages from; each test that checks a shown message
     * looks it up under this id.
     */
    private static final int SHOWN = 22990502;
    /**
     * One thread is enough, since onBackground blocks until each call is done.
     */
    private final ExecutorService bg = Executors.newSingleThreadExecutor();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        TestHost.startServer();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // shutdownNow stops the worker thread so it does not outlive the test.
        bg.shutdownNow();
    }

    /** WorkManager's database refuses the main thread (the test thread). */
    private <T> T onBackground(Callable<T> call) throws Exception {
        // get() blocks the test thread until the call ends and rethrows any failure as an
        // ExecutionException.
        return bg.submit(call).get();
    }

    private android.app.Notification shown() {
        // Returns null while nothing has been posted under that id.
        return shadowOf(notifications).getNotification(SHOWN);
    }

    /** A push as Firebase delivers it to the app's messaging service. */
    private void push(String... pairs) {
        // Arguments are read as key, value pairs; for example push("id", "60", "subject", "x")
        // gives {id=60, subject=x}, and an odd count throws at pairs[i + 1].
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            data.put(pairs[i], pairs[i + 1]);
        // onMessageReceived runs on the test thread, so a message is already stored when push
        // returns, as pushWithPictureIsStoredAndShownWithIt relies on.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Waits until every request the app queued has answered on the main looper. */
    private static void waitForRequests() throws InterruptedException {
        // Both counts must be zero: checking only active tasks could pass between one task ending
        // and the next leaving the queue. Idling afterwards runs the callbacks the requests
        // posted.
        TestHost.waitFor(() -> ApiClient.executor.getActiveCount() == 0 && ApiClient.executor.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // Reads the same preferences AppSettings writes, so tests can check keys that have no
        // getter.
        return (SharedPreferences) AppSettings.getInstance().preferences;
    }

    @Test
    public void whatsNewsWorkerFetchesNewMessagesAndShowsThem() throws Exception {
        // PlayerApp scheduled the sync every 12 hours, online only
        List<WorkInfo> scheduled = onBackground(() -> WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.getString(R.string.public_app_name)).get());
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());
        assertTrue(scheduled.get(0).getTags().contains(WhatsNewsWorker.class.getName()));

        // the worker runs (as WorkManager runs it) on a device that has seen no message yet,
        // but has one message read while offline
        AppSettings.getInstance().setNotificationLastId(0);
        NotificationDownloadDao.insertNotification(new Notification(50, 0, "پیام قدیمی", "خوانده شد", 0, Notification.READ, Notification.OLD_NOTIFICATION, "2024-03-01 10:00:00", ""));
        OneTimeWorkRequest run = OneTimeWorkRequest.from(WhatsNewsWorker.class);
        // A one-time run of the same worker avoids waiting for the periodic schedule.
        onBackground(() -> WorkManager.getInstance(app).enqueue(run).getResult().get());
        // Waits until the notification is posted and no stored message is left unnotified.
        TestHost.waitFor(() -> shown() != null && NotificationDownloadDao.getUnnotifiedNotifications().isEmpty());
        // the offline read is sent to the server with the sync
        TestHost.waitFor(() -> NotificationDownloadDao.getNotification(50).getStatus() == 1);

        // The last id moves to 2, the newest message the server has.
        assertEquals(2, AppSettings.getInstance().getNotificationLastId());
        Notification second = NotificationDownloadDao.getNotification(2);
        assertEquals("کتاب صوتی تازه", second.getSubject());
        assertEquals("«قصه‌های شب» با صدای لیلا سپهری منتشر شد.", second.getBody());
        // both are due: one summary, and both count as notified
        assertEquals("You have 2 new messages.", shown().extras.getString(NotificationCompat.EXTRA_TEXT));
        // The summary notification opens NotificationActivity.
        assertEquals(NotificationActivity.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootAndConnectivitySyncWithUpdateNotice() throws Exception {
        // Publishes version 7 with its download URL; the finally block clears it so later tests
        // see no update.
        ShopServer.publishUpdate(new JSONObject().put("url", ShopServer.BASE + "/download").put("version", 7).toString());
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Broadcasts reach the receivers only when the main looper runs, and their requests
            // are then awaited.
            shadowOf(Looper.getMainLooper()).idle();
            waitForRequests();
        } finally {
            ShopServer.publishUpdate(null);
        }
        // a first sync only takes the server's last id: no old messages are fetched
        assertEquals(2, AppSettings.getInstance().getNotificationLastId());
        assertTrue(NotificationDownloadDao.getNotificationsBeforeNow().isEmpty());
        // the newer version is announced once, and remembered
        assertNotNull(shadowOf(notifications).getNotification(AppUpdater.NOTIFICATION_ID));
        assertEquals(7, prefs().getInt("server_last_version", 0));
        assertEquals(ShopServer.BASE + "/download", prefs().getString("isUpdateUrl", null));

        // a connectivity change within 12 hours asks the server nothing
        long synced = prefs().getLong("lastWhatsNewsDate", 0);
        // Clearing notifications first means any update notice found afterwards would have come
        // from the new broadcast.
        notifications.cancelAll();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        waitForRequests();
        assertEquals(synced, prefs().getLong("lastWhatsNewsDate", 0));
        assertNull(shadowOf(notifications).getNotification(AppUpdater.NOTIFICATION_ID));
    }

    @Test
    public void bazaarInstallTakesTheVersionFromTheStore() throws Exception {
        // installed from Cafe Bazaar: the store's update service tells the newest version
        prefs().edit().putString("first_referrer", "Cafebazaar.ir").commit();
        UpdateCheckStub store = new UpdateCheckStub() {
            @Override
            public long getVersionCode(String packageName) {
                // The store reports 9 only for this app's package and 0 for any other.
                return packageName.equals(app.getPackageName()) ? 9 : 0;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND").setPackage("com.farsitel.bazaar"),
                new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.service.UpdateCheckService"), store);
        // The server offers version 7 marked required; the store's 9 replaces the version, while
        // the required flag still comes from the server.
        ShopServer.publishUpdate(new JSONObject().put("url", ShopServer.BASE + "/download").put("version", 7).put("required", true).toString());
        try {
            WhatsNewsReceiver.syncWhatsNews(app, true);
            TestHost.waitFor(() -> prefs().getInt("server_last_version", 0) == 9);
        } finally {
            ShopServer.publishUpdate(null);
        }
        assertTrue(prefs().getBoolean("isUpdateRequired", false));
        assertNotNull(shadowOf(notifications).getNotification(AppUpdater.NOTIFICATION_ID));
        // The connection to the store's service is cleared once the version has been read.
        assertNull(WhatsNewsReceiver.updateCheckConnection);
    }

    @Test
    public void failedMessageFetchIsRetried() throws Exception {
        AppSettings.getInstance().setNotificationLastId(0);
        // the retry waits a random 0.1 to 8.1 s; here the shortest
        PlayerApp.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        try {
            // With 1 as the first argument the failure schedules a new fetch, which stores message
            // 2; with 0, below, no fetch follows.
            new NotificationSyncCallback(1, 0).requestFailed(0, "timeout");
            TestHost.waitFor(() -> NotificationDownloadDao.getNotification(2) != null);
        } finally {
            // Restores null so later code does not keep this fixed Random.
            PlayerApp.random = null;
        }
        assertEquals(2, AppSettings.getInstance().getNotificationLastId());

        // with no retry left, a waiting body fetch is let go
        NotifBodyWorker.semaphore = new Semaphore(0);
        new NotificationSyncCallback(0, 0).requestFailed(0, "timeout");
        assertEquals(1, NotifBodyWorker.semaphore.availablePermits());
        // Lets any request the callback queued finish before the next test starts.
        waitForRequests();
    }

    private static void pendingProduct(long id, int contentId, int formatId, int activationType) {
        // AppDatabase.database is used directly below, so the database is opened first.
        AppDatabase.open();
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("content_id", contentId);
        row.put("format_id", formatId);
        // abn is set to the row id so each row has its own value.
        row.put("abn", id);
        // Rows belong to the logged-in user, so the user id must be in the preferences before rows
        // are inserted.
        row.put("user_id", UserSession.getUserId());
        row.put("activation_type", activationType);
        AppDatabase.database.insert("product", null, row);
    }

    private static String keyOf(long id) {
        // Returns "activation_type:key"; for example a row with type 1 and key "abc" gives
        // "1:abc".
        try (android.database.Cursor c = AppDatabase.database.rawQuery("SELECT key, activation_type FROM product WHERE _id=" + id, null)) {
            c.moveToFirst();
            return c.getInt(1) + ":" + c.getString(0);
        }
    }

    @Test
    public void loginSyncActivatesPendingProducts() throws Exception {
        // Logs in through the API to get the user id and ticket that UserSession.login needs.
        JSONObject d = new JSONObject(TestHost.http("POST", "1/login", null, new JSONObject().put("username", "09120000001").put("password", "secret").toString())).getJSONObject("data");
        // two free books imported and activated locally, one bought book to be activated again
        prefs().edit().putString("userId", d.getString("user_id")).putBoolean("auto_sync", true).commit();
        pendingProduct(1011, 101, 1, 2);
        pendingProduct(1041, 104, 6, 2);
        pendingProduct(1031, 103, 2, 1);
        // Login starts the sync that activates the pending rows.
        UserSession.login(d.getString("user_id"), "09120000001", d.getString("ticket"), d.optString("avatar_url"));
        TestHost.waitFor(() -> keyOf(1011).length() > 2 && keyOf(1041).length() > 2 && keyOf(1031).length() > 2);
        waitForRequests();
        // each one is activated in turn, and holds its content key now
        assertTrue(keyOf(1011).startsWith("1:"));
        assertTrue(keyOf(1041).startsWith("1:"));
        assertTrue(keyOf(1031).startsWith("1:"));
        assertTrue(keyOf(1011).length() > 30);
    }

    @Test
    public void pushWithPictureIsStoredAndShownWithIt() throws Exception {
        String picture = ShopServer.BASE + "/covers/c101.png";
        // a pop-up message may open over other apps
        ShadowSettings.setCanDrawOverlays(true);
        push("id", "60", "subject", "جشنواره کتاب", "body", "تا پایان هفته همه کتاب‌ها با تخفیف.", "create_date", "2024-03-22 14:00:00", "image_url", picture, "is_popup", "true");
        // Stored synchronously by the push, before any worker has run.
        Notification stored = NotificationDownloadDao.getNotification(60);
        assertEquals("جشنواره کتاب", stored.getSubject());
        assertEquals(picture, stored.getBigPictureURL());

        // NotifPictureWorker caches the picture, then the message is shown with it and counts as notified
        TestHost.waitFor(() -> NotificationDownloadDao.getNotification(60).getNotify() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The picture is cached under the hash of its URL with a .jpg extension.
        assertTrue(new File(PlayerApp.getCacheDirectory(), UrlHasher.hash(picture) + ".jpg").length() > 0);
        assertEquals("جشنواره کتاب", shown().extras.getString(NotificationCompat.EXTRA_TITLE));
        assertNotNull(shown().extras.get(NotificationCompat.EXTRA_PICTURE));
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(60, open.getIntExtra("open_notification", 0));
        // The push moves the last seen id up to the message's id, 60.
        assertEquals(60, AppSettings.getInstance().getNotificationLastId());

        // the pop-up: the message opens as a dialog
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), popUp.getComponent().getClassName());
        assertTrue(popUp.getBooleanExtra("dialogMode", false));
        NotificationActivity dialog = Robolectric.buildActivity(NotificationActivity.class, popUp).setup().get();
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.btnClose).getVisibility());
        assertEquals("تا پایان هفته همه کتاب‌ها با تخفیف.", ((android.widget.TextView) dialog.findViewById(R.id.txtBody)).getText().toString());
        dialog.findViewById(R.id.btnClose).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void pushWithoutBodyFetchesItFromTheServer() throws Exception {
        push("id", "2", "subject", "کتاب صوتی تازه", "is_public", "true");
        // A push without a body stores the message with a null body until it is fetched.
        assertNull(NotificationDownloadDao.getNotification(2).getBody());

        // NotifBodyWorker asks the server for it; the message is then shown, with its picture
        TestHost.waitFor(() -> shown() != null);
        Notification stored = NotificationDownloadDao.getNotification(2);
        assertEquals("«قصه‌های شب» با صدای لیلا سپهری منتشر شد.", stored.getBody());
        // The display date is taken from the server's copy of the message.
        assertEquals("2024-03-21 14:00:00", stored.getDisplayDate());
        assertEquals("کتاب صوتی تازه", shown().extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals(2, shadowOf(shown().contentIntent).getSavedIntent().getIntExtra("open_notification", 0));
        assertNotNull(shown().extras.get(NotificationCompat.EXTRA_PICTURE));
    }

    @Test
    public void alarmShowsAMessageWhenItsTimeComes() throws Exception {
        // messages wait for 09:00; this device's clock shows midday
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Shifts the default zone so local time reads 12:00; for example at 15:00 UTC the offset
        // is (12 - 15) h = -3 h. Minutes are not shifted, so only the hour is 12.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "Midday"));
        try {
            StringBuilder text = new StringBuilder();
            // The loop stops once the text passes 200 characters, which makes it a long text shown
            // in the expanded view.
            while (text.length() <= 200)
                text.append("در این ماه کتاب‌های تازه‌ای به فروشگاه آمده است. ");
            // Current time rounded down to a whole second, plus 2 s, because create_date only
            // keeps seconds; for example 1000.7 s gives 1002000 ms, so the alarm time equals at
            // exactly.
            long at = (System.currentTimeMillis() / 1000 + 2) * 1000;
            push("id", "70", "subject", "تازه‌ها", "body", text.toString(), "create_date", PlayerApp.dateFormat.format(new Date(at)));
            // not due yet: an alarm is set for its time
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(at, alarm.getTriggerAtMs());
            // (an earlier test's sync may still show one of the server's messages)
            java.util.function.BooleanSupplier due = () -> shown() != null && "تازه‌ها".equals(shown().extras.getString(NotificationCompat.EXTRA_TITLE));
            assertFalse(due.getAsBoolean());

            // Robolectric never fires alarms, so the test sleeps 100 ms past the due time and then
            // sends the alarm's PendingIntent itself.
            Thread.sleep(Math.max(0, at - System.currentTimeMillis()) + 100);
            alarm.operation.send();
            TestHost.waitFor(due);
            // a long text is shown whole in the expanded view
            assertEquals(text.toString(), shown().extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
            assertEquals("تازه‌ها", shown().extras.getString(NotificationCompat.EXTRA_TITLE));
            // Once the message has been shown, the alarm is no longer scheduled.
            assertFalse(alarms.getScheduledAlarms().contains(alarm));
        } finally {
            // Restores the zone so later tests read dates in the usual zone.
            TimeZone.setDefault(zone);
        }
    }
}
