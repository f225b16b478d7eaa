/*
 * Posts a notification that opens the home screen. Each call fetches the system
 * NotificationManager, creates the channel on API 26 and later, and notifies under the fixed
 * NOTIFICATION_ID, so a repeat call replaces the earlier notification rather than adding another.
 */
package app.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taldedor.player.activity.HomeActivity;

import ir.ac.samt.bookreader.R;

/**
 * Tells the user that a newer version of the app can be downloaded. The notification opens the
 * home screen, which offers the update; starting the download cancels the notification.
 */
public class AppUpdater
{
	/**
	 * Serves as both the notification id and the PendingIntent request code.
	 */
	public static final int NOTIFICATION_ID = 22990505;
	public static NotificationManager notificationManager;

	public static void notifyUpdate(Context context)
	{
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; creating a channel whose id already exists adds no
		// second channel, so this can run on every call.
		if (Build.VERSION.SDK_INT >= 26)
		{
			notificationManager.createNotificationChannel(new NotificationChannel("update", context.getString(R.string.public_lbl_update), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT updates a matching pending intent in place; FLAG_IMMUTABLE exists
		// only from API 23, hence the check.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "update")
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(context.getString(R.string.public_lbl_update))
				.setContentText(context.getString(R.string.player_cfm_update_alert_message))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
