/*
 * Handles each incoming push message. Every message goes to the Metrica push processor, and its
 * data map is parsed into a Notification. A parsed notification is inserted, or updated if one
 * with the same id is already stored. One follow-up is then chosen. If the message has a
 * big-picture URL, a network-bound picture worker is queued. Otherwise, if the body is empty, a
 * body worker is queued. Otherwise the notification's alarm is rescheduled.
 */
package com.taldedor.player.notify;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.workmanager.NotifBodyWorker;
import com.taldedor.player.workmanager.NotifPictureWorker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yandex.metrica.push.firebase.MetricaMessagingService;

import app.data.db.NotificationDownloadDao;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;


public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // This runs before any parsing, so the Metrica processor sees every message, including
        // ones that later fail to parse.
        new MetricaMessagingService().processPush(this, remoteMessage);

        Notification notification = null;

        try {
            Map<String, String> data = remoteMessage.getData();
            // The string map is wrapped as a JSONObject. A JSONException leaves notification null,
            // and nothing below runs for this message.
            notification = Notification.parse(new JSONObject(data));
        } catch (JSONException e) {

            e.printStackTrace();
        }
        if (notification != null) {
            // A stored copy keeps its own notify and status values. A repeated push for the same
            // id replaces the other content but carries those two fields over.
            Notification local = NotificationDownloadDao.getNotification(notification.getId());
            if (local != null) {
                notification.setNotify(local.getNotify());
                notification.setStatus(local.getStatus());
                NotificationDownloadDao.updateNotification(notification);
            } else {
                NotificationDownloadDao.insertNotification(notification);
            }
            // The picture test comes first. A message with both a picture URL and an empty body
            // only queues the picture worker.
            if(!StringUtils.isEmpty(notification.getBigPictureURL()))
            {
                int itemId = notification.getId();
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotifPictureWorker.class);
                // Only the id reaches the worker, under the key "notificationId". The rest of the
                // notification is what was saved above, before this request is enqueued.
                Data inputData = new Data.Builder().putInt("notificationId", itemId).build();
                builder.setInputData(inputData);
                // The picture is fetched once a network connection is available.
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                builder.setConstraints(constraints);
                OneTimeWorkRequest request = builder.build();

                WorkManager.getInstance(this).enqueue(request);

            }else if(StringUtils .isEmpty(notification .getBody()))
                NotifBodyWorker.enqueue(this,notification.getId());
            else
                NotificationReceiver.rescheduleAfter(notification.getId());
        }

    }
}
