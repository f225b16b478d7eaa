/*
 * Syncs "what's new" data from the server at most about every 12 hours, unless forced. The sync is
 * triggered from broadcasts and from WhatsNewsWorker. Each sync first starts stepping through
 * stored products that need local activation and, when auto_sync is on and the user is logged in,
 * server activation. It then requests new notifications with device and viewer identifiers.
 * Progress is held in static fields shared across calls.
 */
package com.taldedor.player.receivers;

import analytics.AnalyticsTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import app.image.ProfileInstallerCallback;
import app.image.UpdateCheckConnection;
import app.image.WhatsNewsAcceptor;
import app.image.WhatsNewsResponseHandler;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.Product;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import app.data.db.LocalProductDao;

import java.util.ArrayList;
import java.util.Calendar;

import model.ProductActivation;

import org.json.JSONException;

public class WhatsNewsReceiver extends BroadcastReceiver {
    /**
     * Set to true when a sync starts. While it is true, every call to syncWhatsNews returns at
     * once, without scheduling the next alarm.
     */
    public static boolean syncInProgress = false;
    /**
     * The last local-activation product picked. The next query only looks at higher _id values.
     */
    public static LocalProduct localProduct;
    public static LocalProduct serverProduct;
    public static UpdateCheckConnection updateCheckConnection;

    public static void syncWhatsNews(Context context, boolean forced) {
        // This early return is the only path that skips scheduleNextAlarm at the end.
        if (syncInProgress) return;

        if (AppUtils.isNetworkConnected()) {
            AppSettings appSettings = AppSettings.getInstance();
            int notificationLastId = appSettings.getNotificationLastId();
            Calendar calendar = Calendar.getInstance();
            Calendar lastUpdate = null;
            // A value of 0 means no sync time is stored, so lastUpdate stays null and the sync is
            // allowed.
            long lastTime = ((SharedPreferences) appSettings.preferences).getLong("lastWhatsNewsDate", 0L);
            if (lastTime != 0) {
                lastUpdate = Calendar.getInstance();
                lastUpdate.setTimeInMillis(lastTime);
            }
            Calendar min12Cal = null;
            if (lastUpdate != null) {
                // For example, a last sync at 08:00 gives 20:00. A non-forced call at 19:00 with
                // notificationLastId of 0 or more is skipped, and one at 20:30 runs.
                lastUpdate.add(Calendar.HOUR, 12);
                min12Cal = lastUpdate;
            }

            // A negative notificationLastId forces a sync regardless of time.
            if (forced || min12Cal == null || calendar.after(min12Cal) || notificationLastId < 0) {
                syncInProgress = true;

                // فعالسازی محصولات فروشگاهی
                localProduct = null;
                activateLocalProduct();
                if (((SharedPreferences) appSettings.preferences).getBoolean("auto_sync", false) && !UserSession.isLoggedOut()) {
                    serverProduct = null;
                    activateServerProduct();
                }

                // دریافت اطلاعیه های جدید
                WhatsNewsResponseHandler responseHandler = new WhatsNewsResponseHandler(appSettings, calendar, notificationLastId, context);

                // With no device id, no request is sent, but the next alarm is still scheduled
                // below.
                if (!StringUtils.isEmpty(PlayerApp.getDeviceId())) {
                    try {

                        ArrayList param = android.support.v4.media.a_2.w("2");

                        AppSettings settings = AppSettings.getInstance();
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("whats_new?viewer_id=" + settings.getViewerId());
                        stringBuffer.append("&viewer_version=" + settings.getVersion());
                        stringBuffer.append("&device_code=" + PlayerApp.getDeviceId());
                        stringBuffer.append("&android_id=".concat(PlayerApp.getAndroidId()));
                        // The push token is only added when one is stored under "fire_base_token".
                        if (!StringUtils.isEmpty(UserSession.getPreferences().getString("fire_base_token", "")))
                            stringBuffer.append("&push_token=" + UserSession.getPreferences().getString("fire_base_token", ""));
                        param.add(stringBuffer.toString());
                        // Keeps the JSONException handler valid for the call below
                        if (false) {
                            throw (JSONException) null;
                        }
                        ApiClient.get(null, param, responseHandler);
                    } catch (JSONException e) {
                        e.getMessage();
                        e.fillInStackTrace();
                    }
                }
            }
        }
        // This runs on every call that gets past the in-progress check, including with no network
        // or inside the 12-hour window.
        NotificationReceiver.scheduleNextAlarm();
    }

    public static void activateLocalProduct() {
        // The query covers only products whose _id is above the current localProduct's id, or
        // above 0 when it is null. A repeated call therefore moves on to a later product.
        ArrayList<LocalProduct> products = new LocalProductDao().queryProducts(
                "activation_type=" + LocalProduct.ActivationType.Local.getValue() + " and _id>" + (localProduct == null ? "0" : localProduct.getProductId()),
                "_id", "1", null);
        // Any result other than exactly one product clears the cursor, which ends the walk.
        localProduct = (products.size() == 1) ? (LocalProduct) products.get(0) : null;

        if (localProduct == null) return;

        localProduct.serverActivate(PlayerApp.context, null, new WhatsNewsAcceptor(), true);
    }

    public static void activateServerProduct() {
        // The same cursor walk as activateLocalProduct, but over server-activation products, using
        // serverProduct as the cursor.
        ArrayList<LocalProduct> products = new LocalProductDao().queryProducts(
                "activation_type=" + LocalProduct.ActivationType.Server.getValue() + " and _id>" + (serverProduct == null ? "0" : serverProduct.getProductId()),
                "_id", "1", null);
        serverProduct = (products.size() == 1) ? (LocalProduct) products.get(0) : null;

        if (serverProduct == null) return;

        new ProductActivation(serverProduct, new ProfileInstallerCallback(2)).activate(null);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // در صورت دریافت رویداد تغییر در اتصال به اینترنت
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) ||
                Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (AnalyticsTracker.instance == null) AnalyticsTracker.instance = new AnalyticsTracker();
            AnalyticsTracker.instance.updateConnectionState(AppUtils.isNetworkConnected() ? 0 : 1);
        }
        syncWhatsNews(context, false);
    }
}
