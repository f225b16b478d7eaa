// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls; events are logged, not sent.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.yandex.metrica.ecommerce.ECommerceEvent;
import com.yandex.metrica.profile.UserProfile;

public final class YandexMetrica {

	private static final String TAG = "AppMetrica";

	private static YandexMetricaConfig config;

	private static String userProfileId;

	private YandexMetrica() {
	}

	public static void activate(Context context, YandexMetricaConfig cfg) {
		config = cfg;
		Log.d(TAG, "activated with key " + cfg.apiKey);
	}

	public static void enableActivityAutoTracking(Application application) {
		Log.d(TAG, "activity auto tracking for " + application.getPackageName());
	}

	public static void reportError(String message, Throwable error) {
		Log.d(TAG, "error: " + message, error);
	}

	public static void setUserProfileID(String id) {
		userProfileId = id;
	}

	public static void reportUserProfile(UserProfile profile) {
		Log.d(TAG, "profile " + userProfileId + ": " + profile);
	}

	public static void reportECommerce(ECommerceEvent event) {
		Log.d(TAG, "ecommerce: " + event);
	}

	public static void reportRevenue(Revenue revenue) {
		Log.d(TAG, "revenue: " + revenue);
	}
}
