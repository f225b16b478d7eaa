package push;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taldedor.player.AppMaintenanceTask;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

/**
 * Gets a notification's big picture when it was not cached yet (NotifShowWorker), then posts the
 * notification the worker has built: with the picture, or without it when the load fails.
 */
public final class PictureLoadedCallback extends SimpleTarget<Bitmap> {
	/** The id NotifShowWorker posts under, so this post replaces the previous one. */
	public static final int NOTIFICATION_ID = 22990502;

	public final NotificationCompat.Builder builder;
	public final String text;
	public final NotificationManager manager;

	public PictureLoadedCallback(NotificationCompat.Builder builder, String text, NotificationManager manager) {
		this.builder = builder;
		this.text = text;
		this.manager = manager;
	}

	@Override
	public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		style.bigPicture(bitmap);
		// The text under the picture is cut to 200 characters, as for a cached picture.
		style.setSummaryText(StringUtils.truncate(200, text));
		builder.setStyle(style);
		post();
	}

	@Override
	public void onLoadFailed(Exception e, Drawable errorDrawable) {
		post();
	}

	/**
	 * Posts the notification, plays the notification sound and wakes the screen for 2 seconds,
	 * like NotifShowWorker does for a notification without a picture to load.
	 */
	private void post() {
		manager.notify(NOTIFICATION_ID, builder.build());
		PlayerApp.mainHandler.post(new AppMaintenanceTask(6));
		try {
			Context context = PlayerApp.context;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE |
					PowerManager.FULL_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getString(R.string.public_app_name) + ":push");
			wl.acquire(2000);
		} catch (Exception e) {
		}
	}
}
