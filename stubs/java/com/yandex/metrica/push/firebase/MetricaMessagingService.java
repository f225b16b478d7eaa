// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
// Pushes are not forwarded anywhere.
package com.yandex.metrica.push.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class MetricaMessagingService {

	public void processPush(Context context, RemoteMessage message) {
		Log.d("AppMetrica", "push " + message.getData());
	}
}
