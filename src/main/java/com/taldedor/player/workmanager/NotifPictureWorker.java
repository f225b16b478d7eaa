/*
 * Downloads a notification's big picture into the app cache in the background, then passes the
 * notification on. It reads the notification id from the input data and loads the record. It
 * streams the picture URL into a cache file named UrlHasher.hash(url) plus ".jpg", the same name
 * NotifShowWorker checks. Whatever the download outcome, it queues NotifBodyWorker when the body
 * is empty and otherwise reschedules the notification.
 */
package com.taldedor.player.workmanager;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.StringUtils;

import app.data.db.NotificationDownloadDao;

import hashing.UrlHasher;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;


public class NotifPictureWorker extends Worker {
    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public NotifPictureWorker(Context appContext,
                              WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final Result doWork() {
        Data inputData = getInputData();
        Object storedId = inputData.getKeyValueMap().get("notificationId");
        // A missing or non-Integer value becomes 0 and is looked up as id 0.
        int notificationId = storedId instanceof Integer ? (Integer) storedId : 0;
        final Notification notification = NotificationDownloadDao.getNotification(notificationId);
        // The only failure result, returned when no record exists for the id.
        if (notification == null) return Result.failure();
        HttpURLConnection con = null;
        InputStream input = null;
        FileOutputStream outputStream = null;
        try {
            String url = notification.getBigPictureURL();
            URL urlAdd = new URL(url);
            con = (HttpURLConnection) urlAdd.openConnection();
            con.setDoInput(true);
            con.setConnectTimeout(60000);
            con.setReadTimeout(50000);
            con.connect();
            input = con.getInputStream();
            String path = UrlHasher.hash(url);
            File f = new File(PlayerApp.getCacheDirectory(), path + ".jpg");
            // Any file already stored under this name is removed, and a fresh empty one is created
            // before writing.
            if (f.exists())
                f.delete();
            f.createNewFile();
            outputStream = new FileOutputStream(f);
            byte[] buffer = new byte[4096];
            int bufferLength;
            // Copies the stream in 4096-byte chunks until read returns -1 at end of stream.
            while ((bufferLength = input.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bufferLength);
            }
            outputStream.close();
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // These closes matter when an exception skipped the ones in the try block. A second
            // close after a normal run does no harm.
            closeQuietly(outputStream);
            closeQuietly(input);
            if (con != null) con.disconnect();
        }

        // The body check decides the next step: an empty body queues the body download, and any
        // other body reschedules the notification.
        if (StringUtils.isEmpty(notification.getBody()))
            NotifBodyWorker.enqueue(getApplicationContext(), notification.getId());
        else
            NotificationReceiver.rescheduleAfter(notification.getId());

        return Result.success();
    }

    /**
     * Closes c when it is non-null and swallows any exception thrown by close.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
