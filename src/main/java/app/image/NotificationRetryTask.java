/*
 * Background task that waits a random delay, then retries fetching notifications from the given id
 * with one fewer retry left, handing the response to a new NotificationSyncCallback.
 */
package app.image;

import android.os.AsyncTask;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.receivers.NotificationReceiver;

import app.net.ApiRequests;

import java.util.Random;

public final class NotificationRetryTask extends AsyncTask<Void, Void, Void>
{
	public int notificationId;
	public int retriesLeft;

	@Override
	protected Void doInBackground(Void... args)
	{
		try
		{
			if (PlayerApp.random == null)
				PlayerApp.random = new Random();
			// The delay ranges from 100 to 8099 ms, because nextInt(8000) returns 0 to 7999, which
			// spreads retries apart.
			Thread.sleep(100 + PlayerApp.random.nextInt(8000));
		}
		catch (final InterruptedException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void nothing)
	{
		final int id = notificationId;
		final int retries = retriesLeft - 1;
		// reading the static field makes sure NotificationReceiver is initialized
		final int none = NotificationReceiver.NONE;
		ApiRequests.fetchNotifications(null, id, new NotificationSyncCallback(retries, id));
	}
}
