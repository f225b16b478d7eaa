/*
 * Runs one background fetch per notification id. enqueue schedules it under a name unique to that
 * id, to run once the device has a network. doWork publishes a fresh zero-permit semaphore, starts
 * the fetch with a callback, and then blocks on that semaphore. Because semaphoreLock is held
 * through the whole wait, a second worker of this class cannot replace the published semaphore
 * until the first one finishes.
 */
package com.taldedor.player.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.image.NotificationSyncCallback;
import app.net.ApiRequests;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the body of a notification that came without one: the server's notifications from just
 * before its id, which NotificationSyncCallback stores (with retries) before it reschedules the
 * display alarm. The worker waits on the semaphore that the callback releases.
 */
public class NotifBodyWorker extends Worker {
    /**
     * Replaced on every doWork run, so a release only reaches the worker that published it most
     * recently.
     */
    public static Semaphore semaphore;
    private static final Object semaphoreLock = new Object();

    public NotifBodyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueue(Context context, int notificationId) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotifBodyWorker.class)
                .setInputData(new Data.Builder().putInt("notificationId", notificationId).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // KEEP with the name "notifBody" + id (for example "notifBody42") means a second enqueue
        // for an id whose work is still pending or running is dropped.
        WorkManager.getInstance(context).enqueueUniqueWork("notifBody" + notificationId, ExistingWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A request with no id in its input reads 0 here.
        int id = getInputData().getInt("notificationId", 0);
        synchronized (semaphoreLock) {
            Semaphore own = new Semaphore(0);
            semaphore = own;
            ApiRequests.fetchNotifications(null, id - 1, new NotificationSyncCallback(5, id));
            try {
                // A permit within two minutes counts as success. A timeout or an interrupt returns
                // retry, so WorkManager runs the work again later.
                return own.tryAcquire(2, TimeUnit.MINUTES) ? Result.success() : Result.retry();
            } catch (InterruptedException e) {
                return Result.retry();
            }
        }
    }
}
