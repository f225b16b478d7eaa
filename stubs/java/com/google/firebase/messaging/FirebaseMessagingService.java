/*
 * Stand-in for Firebase Cloud Messaging's service (firebase-messaging can't run here: see
 * FirebaseMessaging). It is started with a RemoteMessage by nothing but tests.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
