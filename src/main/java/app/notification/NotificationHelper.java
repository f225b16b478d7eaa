package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.DownloadsActivity;
import com.taldedor.player.data_access.structure.Download;

import ir.ac.samt.bookreader.R;

/**
 * Shared notification state: the NotificationManager, created lazily by its first user.
 */
public final class NotificationHelper {
    public static NotificationManager notificationManager;
    /** The download the progress notification (id 22990501) shows. */
    public static Download currentDownload;
    public static Notification downloadNotification;
    /** The last "download finished" notification (ImageLoadTarget). */
    public static Notification notification;

    /**
     * Redraws the progress notification with the bytes and status of currentDownload. Does nothing
     * before DownloadTask has built the notification.
     */
    public static void refreshNotification() {
        Download download = currentDownload;
        Notification notification = downloadNotification;
        if (download == null || notification == null || notificationManager == null)
            return;
        notification.contentView.setProgressBar(R.id.prgDownload, Math.max(download.getSize(), 1), download.getProgress(), download.getSize() <= 0);
        notification.contentView.setTextViewText(R.id.txtStatus, download.getStatusString(download.status));
        notificationManager.notify(22990501, notification);
    }

    /**
     * Replaces the progress notification with one saying that the download finished; it opens the
     * downloads screen.
     */
    public static void showDownload(Download download) {
        Context context = PlayerApp.context;
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, DownloadsActivity.class);
        intent.putExtra("productId", download.productId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context, "download")
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(download.title)
                .setContentText(context.getString(R.string.shop_msg_download_complete))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        notificationManager.notify(22990501, notification);
    }

    private NotificationHelper() {
    }
}
