package com.taldedor.player.notify;

import android.os.Build;

import builder.WorkRequestBuilder;

import collections.CollectionUtils;
import collections.EmptySet;

import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.workmanager.NotifBodyWorker;
import com.taldedor.player.workmanager.NotifPictureWorker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yandex.metrica.push.firebase.MetricaMessagingService;

import app.data.db.NotificationDownloadDao;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import app.callbacks.AppDatabase;
import model.WorkSpec;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import work.WorkConstraints;
import work.WorkData;
import work.WorkRequest;
import work.WorkerRequestBuilder;

import workmanager.WorkManager;

import workutils.WorkerInput;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        new MetricaMessagingService().processPush(this, remoteMessage);

        Notification notification = null;

        try {
            Map<String, String> data = remoteMessage.getData();
            notification = Notification.parse(new JSONObject(data));
        } catch (JSONException e) {

            e.printStackTrace();
        }
        if (notification != null) {
            Notification local = NotificationDownloadDao.getNotification(notification.getId());
            if (local != null) {
                notification.setNotify(local.getNotify());
                notification.setStatus(local.getStatus());
                NotificationDownloadDao.updateNotification(notification);
            } else {
                NotificationDownloadDao.insertNotification(notification);
            }
            if(!StringUtils.isEmpty(notification.getBigPictureURL()))
            {
                int itemId = notification.getId();
                WorkRequestBuilder builder = new WorkerRequestBuilder(NotifPictureWorker.class, 0);
                LinkedHashMap map = new LinkedHashMap<>();
                map.put("notificationId", itemId);
                WorkData inputData = new WorkData(map);
                AppDatabase.validateData(inputData);
                ((WorkSpec) builder.workSpec).input = inputData;
                Object defaultInput = WorkerInput.DEFAULT;
                LinkedHashSet triggers = new LinkedHashSet<>();
                WorkerInput networkRequest = new WorkerInput(null);
                // The trigger set is only kept on API 24 and above
                Set contentUriTriggers = Build.VERSION.SDK_INT >= 24 ? CollectionUtils.toSet(triggers) : EmptySet.INSTANCE;
                WorkConstraints constraints = new WorkConstraints(networkRequest, 2, false, false, false, false, -1L, -1L, contentUriTriggers);
                ((WorkSpec) builder.workSpec).constraints = constraints;
                WorkRequest request = builder.build();

                WorkManager.getInstance(this).enqueue(request);

            }else if(StringUtils .isEmpty(notification .getBody()))
                NotifBodyWorker.enqueue(this,notification.getId());
            else
                NotificationReceiver.rescheduleAfter(notification.getId());
        }

    }
}
