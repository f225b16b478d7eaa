/*
 * Posts one system notification for a batch of stored notifications in the background. It reads
 * the id list from the input data and queries the notification table for those ids under the
 * current user filter, newest first. One row gives a message built from its subject and HTML body,
 * while several rows give a count summary. It prepares a scaled launcher icon, a tap intent to
 * NotificationActivity and a channel. It then either attaches a cached big picture, hands off to
 * the picture loader when the picture is not yet cached, or shows long text in big-text style.
 * Finally each loaded record has its notify status changed and saved, the counter is updated and
 * the next alarm is scheduled.
 */
package com.taldedor.player.workmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.emoji2.text.ArgumentTask;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taldedor.player.AppMaintenanceTask;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.MediaPlayerActivity;
import com.taldedor.player.activity.NotificationActivity;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.StringUtils;

import app.data.db.NotificationDownloadDao;

import app.callbacks.AppDatabase;

import counter.NotificationCounter;

import hashing.UrlHasher;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;


import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import push.ChannelSettings;
import push.PictureLoadedCallback;

import app.tasks.TaskRunnable;


public class NotifShowWorker extends Worker {
    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public NotifShowWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        Data inputData = getInputData();
        Object storedIds = inputData.getKeyValueMap().get("notificationIds");
        int[] notificationIds;
        // An Object[] value is unboxed entry by entry through Number. Any other value leaves the
        // ids null.
        if (storedIds instanceof Object[]) {
            Object[] idValues = (Object[]) storedIds;
            notificationIds = new int[idValues.length];
            for (int i = 0; i < idValues.length; i++) {
                notificationIds[i] = ((Number) idValues[i]).intValue();
            }
        } else {
            notificationIds = null;
        }
        AppDatabase.open();
        ArrayList<Notification> notifications = new ArrayList<>();
        String table = "notification";
        String[] columns = {"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"};
        // Arrays.toString gives "[3, 7]", and removing the brackets leaves "3, 7" for the IN
        // clause. Null ids give "null", so the clause becomes id in (null) and matches no rows.
        String ids = Arrays.toString(notificationIds).replace("[", "").replace("]", "");
        String where = NotificationDownloadDao.userFilter() + " and id in (" + ids + ")";
        String orderBy = "create_date DESC";
        String limit = null;
        Cursor cursor = AppDatabase.database.query(
                table, columns, where, null, null, null, orderBy, limit);

        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            notifications.add(NotificationDownloadDao.toNotification(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        // Nothing is posted or updated when no row matches.
        if (notifications.size() > 0) {
            String subject, text;
            int id;
            if (notifications.size() == 1) {
                subject = notifications.get(0).getSubject();
                text = notifications.get(0).getBody();
                // fromHtml strips markup. If the result differs from the raw body, the body is
                // HTML, and the first element with class "content" becomes the text when one
                // exists.
                if (text != null)
                    text = Html.fromHtml(text).toString();
                if (text != null && !text.equals(notifications.get(0).getBody())) {
                    Document doc = Jsoup.parse(notifications.get(0).getBody());
                    Elements contents = doc.getElementsByClass("content");
                    if (contents.size() > 0) {
                        text = contents.get(0).html();
                        if (text != null)
                            text = Html.fromHtml(text).toString();
                    }
                }
                // A body starting with "http" is shown as the generic message label instead of the
                // link.
                if (text != null && notifications.get(0).getBody().startsWith("http"))
                    text = context.getString(R.string.player_lbl_message_notification);
                id = notifications.get(0).getId();
            } else {
                subject = context.getString(R.string.public_app_name);
                text = StringUtils.replacePlaceholders(
                        context.getString(R.string.profile_msg_you_have_new_notification), new String[]{"count"}, new String[]{String.valueOf(notifications.size())});
                // Steps tied to a single notification check id > 0, so the multi-item case skips
                // them.
                id = 0;
            }

            Bitmap largeIcon = null;
            // Before Android O the launcher mipmap is decoded directly. From O on it is drawn from
            // its Drawable onto an ARGB_8888 bitmap of its intrinsic size.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            else {
                Drawable icon = context.getDrawable(R.mipmap.ic_launcher);
                largeIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(largeIcon);
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }
            if (largeIcon != null) {
                Resources resources = PlayerApp.context.getResources();
                float iconMaxHeight = resources.getDimension(android.R.dimen.notification_large_icon_height);
                float iconMaxWidth = resources.getDimension(android.R.dimen.notification_large_icon_width);
                // The smaller ratio fits both limits while keeping the aspect ratio. For example,
                // a 192x192 bitmap with a 64x64 limit gives a ratio of 1/3 and a 64x64 result.
                float iconRatio = Math.min(iconMaxWidth / largeIcon.getWidth(), iconMaxHeight / largeIcon.getHeight());
                largeIcon = Bitmap.createScaledBitmap(largeIcon,
                        (int) (largeIcon.getWidth() * iconRatio),
                        (int) (largeIcon.getHeight() * iconRatio), false);
            }

            Intent resultIntent = new Intent(context, NotificationActivity.class);
            resultIntent.putExtra("isFromNotification", true);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (id > 0) {
                resultIntent.putExtra("open_notification", id);
                // For a pop-up notification, a TaskRunnable with code 19 and the intent is also
                // posted to the main handler. On Q and later this happens only when
                // needsOverlayPermission returns false.
                if (notifications.get(0).isPopUp() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !MediaPlayerActivity.needsOverlayPermission()))
                    PlayerApp.mainHandler.post(new TaskRunnable(19, resultIntent, context));
            }

            // The id is fixed, so each post replaces the notification this worker showed before.
            int mNotificationID = 22990502;
            int icon = R.drawable.ic_notification;
            String channelId = context.getString(R.string.public_app_name);
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id and its visible name are both the app name string.
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(ContextCompat.getColor(context, R.color.app_color));
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                ChannelSettings.apply(channel);
                mNotifyMgr.createNotificationChannel(channel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
            mBuilder.setContentTitle(subject);
            mBuilder.setContentText(text);
            mBuilder.setTicker(text);
            mBuilder.setSmallIcon(icon);
            mBuilder.setLargeIcon(largeIcon);
            // Silent: the sound is played by AppMaintenanceTask(6) after the post.
            mBuilder.setSilent(true);
            mBuilder.setDefaults(android.app.Notification.DEFAULT_VIBRATE | android.app.Notification.DEFAULT_LIGHTS);
            mBuilder.setAutoCancel(true);
            // FLAG_IMMUTABLE is added only from M on, where it exists. FLAG_UPDATE_CURRENT lets
            // this intent's extras replace those of a pending intent already held under request
            // code 0.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));

            boolean pictureLoading = false;
            // The file name matches NotifPictureWorker: UrlHasher.hash(url) plus ".jpg" in the
            // cache directory.
            if (id > 0 && !StringUtils.isEmpty(notifications.get(0).getBigPictureURL())) {
                String url = notifications.get(0).getBigPictureURL();
                String fName = UrlHasher.hash(url);
                File f = new File(PlayerApp.getCacheDirectory(), fName + ".jpg");
                if (!f.exists()) {
                    // picture not cached yet: the loader takes over showing the notification
                    PictureLoadedCallback callback = new PictureLoadedCallback(mBuilder, text, mNotifyMgr);
                    PlayerApp.mainHandler.post(new ArgumentTask(context, 12, url, callback));
                    // This flag makes the run skip the posting, sound and wake-lock block below.
                    pictureLoading = true;
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());

                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.bigPicture(bitmap);
                    // The summary text is cut by StringUtils.truncate with a limit of 200.
                    style.setSummaryText(StringUtils.truncate(200, text));
                    mBuilder.setStyle(style);
                }
            } else if (text != null && text.length() > 200) {
                mBuilder.setContentText(null);
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(text);
                mBuilder.setStyle(style);
            }

            if (!pictureLoading) {
                mNotifyMgr.notify(mNotificationID, mBuilder.build());
                PlayerApp.mainHandler.post(new AppMaintenanceTask(6));

                // A full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The 2000 ms
                // timeout releases it on its own, and any exception is ignored.
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE |
                            PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getString(R.string.public_app_name) + ":push");
                    wl.acquire(2000);
                } catch (Exception e) {
                }
            }

            // Statuses are changed and saved whether or not this run posted the notification.
            for (Notification n : notifications) {
                n.changeNotifyStatus();
                NotificationDownloadDao.updateNotification(n);
            }
            // Called with 0 only after every record has been saved, and followed by scheduling the
            // next alarm.
            NotificationCounter.instance.update(0);
            NotificationReceiver.scheduleNextAlarm();
        }
        return Result.success();
    }
}
