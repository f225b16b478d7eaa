package com.taldedor.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.taldedor.player.utils.TelephonyHelper;
import com.taldedor.player.utils.UserSession;

import app.callbacks.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of starting an app: Android creates the app's content providers before
 * Application.onCreate, Robolectric only after it. The manifest's start-up provider (which
 * initialises WorkManager) is created here, as the first step of Application.onCreate.
 * Registered for the tests and the start in robolectric.properties.
 * It also gives what Android sets for every app and Robolectric leaves out: the application's
 * process name (WorkManager runs work only in the default process), the device's ANDROID_ID, its
 * default notification sound (half a second) and a validated internet connection (WorkManager's
 * "connected" constraint asks for one).
 */
@Implements(Application.class)
public class HostApplication extends ShadowApplication {
    /** A fixed ANDROID_ID (64-bit hex, as a device gives). */
    public static final String ANDROID_ID = "5a3c1e7f90b2d468";

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() {
        // first the new start's context: a request still running from an earlier start that reads
        // the settings while they are reset below binds them to this start, not to the old one
        boolean earlierStart = PlayerApp.context != null;
        PlayerApp.context = application.getApplicationContext();
        PlayerApp.samtaDirectory = null;
        PlayerApp.cacheDirectory = null;
        PlayerApp.tempDirectory = null;
        PlayerApp.resources = null;
        PlayerApp.toast = null;
        PlayerApp.progressDialog = null;
        AppSettings.instance = null;
        // the event buses: the screens of an earlier start are gone with their process
        analytics.AnalyticsTracker.instance = null;
        analytics.AnalyticsTracker.downloads.listeners.clear();
        analytics.AnalyticsTracker.basket.listeners.clear();
        analytics.AnalyticsTracker.updates.listeners.clear();
        // Glide's disk cache and FileProvider's roots would stay in an earlier start's data directory
        ReflectionHelpers.callStaticMethod(com.bumptech.glide.Glide.class, "tearDown");
        ReflectionHelpers.setStaticField(com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.class, "wrapper", null);
        ReflectionHelpers.setField(com.bumptech.glide.manager.RequestManagerRetriever.get(), "applicationManager", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        UserSession.prefs = null;
        UserSession.cachedCode = null;
        // the download queue and its notification, the product cache, the reader's and the
        // player's state
        app.data.db.LocalProductDao.productCache.clear();
        app.download.DownloadManager.instance.queue.clear();
        app.download.DownloadManager.instance.current = null;
        app.notification.NotificationHelper.notificationManager = null;
        app.notification.NotificationHelper.currentDownload = null;
        app.notification.NotificationHelper.downloadNotification = null;
        com.taldedor.player.activity.MediaPlayerActivity.savedProductId = 0;
        com.taldedor.player.activity.MediaPlayerActivity.chapterStartTimes = null;
        com.taldedor.player.activity.MediaPlayerActivity.floatingConfig = null;
        com.taldedor.player.activity.MediaPlayerActivity.hideFloatingTask = null;
        com.taldedor.player.activity.ReadActivity.pageOffsets = null;
        com.taldedor.player.activity.SearchActivity.getResults().clear();
        com.taldedor.player.activity.SearchActivity.searchText = null;
        com.taldedor.player.activity.SearchActivity.selectedIndex = 0;
        com.taldedor.player.utils.ShopUtils.timeoutMs = 60000;
        app.reader.highlight.ReadPageView.bitmapCache.a();
        // ApiClient reads PlayerApp.context when it loads: on the first start it has not loaded yet
        // and needs no reset
        if (earlierStart)
            ApiClient.sessionId = "";
        AppDatabase.dbHelper = null;
        AppDatabase.database = null;
        TelephonyHelper.instance = null;
        com.taldedor.player.receivers.WhatsNewsReceiver.syncInProgress = false;
        com.taldedor.player.receivers.WhatsNewsReceiver.localProduct = null;
        com.taldedor.player.receivers.WhatsNewsReceiver.serverProduct = null;
        com.taldedor.player.receivers.WhatsNewsReceiver.updateCheckConnection = null;
        com.taldedor.player.workmanager.NotifBodyWorker.semaphore = null;
        if (application.getApplicationInfo().processName == null)
            application.getApplicationInfo().processName = application.getPackageName();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // a new start of the app gets its own WorkManager (with this application as its context), as
        // a new process would
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "ir.ac.samt.bookreader.androidx-startup");
    }
}
