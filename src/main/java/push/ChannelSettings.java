package push;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * Last settings of the push notification channel (NotifShowWorker). The posts are silent and the
 * app plays the notification sound itself (AppMaintenanceTask 6), so the channel gets no sound.
 */
public final class ChannelSettings {
	private ChannelSettings() {
	}

	@RequiresApi(Build.VERSION_CODES.O)
	public static void apply(NotificationChannel channel) {
		channel.setSound(null, null);
	}
}
