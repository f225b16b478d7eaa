/*
 * Keeps the signed-in user's state in the app's shared preferences and tells analytics and the
 * news sync when it changes. login writes the user id, contact, avatar link, login flag and date,
 * then the ticket in a second commit. It then tracks the event, syncs news and sends an AppMetrica
 * user profile. logout overwrites the same keys with empty or default values. The preferences come
 * from AppSettings the first time they are needed and are cached in prefs after that.
 */
package com.taldedor.player.utils;

import android.content.SharedPreferences;

import com.taldedor.player.AppMaintenanceTask;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.receivers.WhatsNewsReceiver;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.util.Calendar;

import analytics.AnalyticsTracker;

public abstract class UserSession {

    public static final AppMaintenanceTask lock = new AppMaintenanceTask(2);
    public static Integer cachedCode;
    public static SharedPreferences prefs;

    public static SharedPreferences getPreferences() {
        // The preferences are looked up once and reused, and nothing in this class clears prefs
        // afterwards.
        if (prefs == null)
            prefs = (SharedPreferences) AppSettings.getInstance().preferences;
        return prefs;
    }

    public static boolean isLoggedOut() {
        // A missing flag counts as logged out.
        return !getPreferences().getBoolean("loggedIn", false);
    }

    public static void login(final String id, String mobile, String security, String avatar) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("userId", id);
        editor.putString("email", mobile);
        editor.putString("logo_link", avatar);
        editor.putBoolean("loggedIn", true);
        editor.putString("avatar_update_date", Calendar.getInstance().getTime().toString());
        // commit writes synchronously, so the ticket written next is stored in a separate second
        // commit.
        editor.commit();

        editor = getPreferences().edit();
        editor.putString("ticket", security);
        editor.commit();

        AnalyticsTracker.getInstance().track(0);

        WhatsNewsReceiver.syncWhatsNews(PlayerApp.context, true);

        // A contact containing "@" is sent as the Email attribute, otherwise as Mobile, so mobile
        // must not be null. The notifications attribute defaults to true when the preference is
        // unset.
        UserProfile profile = UserProfile.newBuilder()
                        .apply(Attribute.customString(mobile.contains("@") ? "Email" : "Mobile").withValue(mobile))
                        .apply(Attribute.notificationsEnabled().withValue(((SharedPreferences) AppSettings.getInstance().preferences).getBoolean("show_public_notifications", true)))
                        .build();
        YandexMetrica.setUserProfileID(id);
        YandexMetrica.reportUserProfile(profile);
    }

    public static void logout() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // The id is reset to "0", the same default getUserId returns when the key is missing.
        editor.putString("userId", "0");
        editor.putString("email", "");
        editor.putBoolean("loggedIn", false);
        editor.putString("ticket", "");
        editor.putString("logo_link", "");
        editor.putString("avatar_update_date", "");
        editor.commit();
        AnalyticsTracker.getInstance().track(1);

        WhatsNewsReceiver.syncWhatsNews(PlayerApp.context, false);
    }

    public static void updateLogoLink(String logoLink) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("logo_link", logoLink);
        // The date is stored as the text of Date.toString.
        editor.putString("avatar_update_date", Calendar.getInstance().getTime().toString());
        editor.commit();
        AnalyticsTracker.getInstance().track(2);
    }

    public static String getAvatarUpdateDate(){
        // Gives "" when no avatar update has been recorded or after logout.
        return getPreferences().getString("avatar_update_date", "");
    }

    public static String getUserId() {
        return getPreferences().getString("userId", "0");
    }
}
