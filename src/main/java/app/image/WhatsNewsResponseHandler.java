/*
 * Processes the whats-news sync response: it records the request time, clears
 * WhatsNewsReceiver.syncInProgress, then handles the optional notification and update sections of
 * data. Newer notifications start a fetch with five retries. An update section either binds the
 * external update-check service, when the first referrer matches, or compares versions directly.
 * On failure, only syncInProgress is cleared.
 */
package app.image;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.receivers.WhatsNewsReceiver;

import app.net.ApiRequests;
import app.net.ApiResponseListener;
import app.update.AppUpdater;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class WhatsNewsResponseHandler implements ApiResponseListener
{
	public final AppSettings settings;
	public final Calendar requestDate;
	public final int lastId;
	public final Context context;

	public WhatsNewsResponseHandler(AppSettings settings, Calendar requestDate, int lastId, Context context)
	{
		this.settings = settings;
		this.requestDate = requestDate;
		this.lastId = lastId;
		this.context = context;
	}

	@Override
	public final void requestCompleted(JSONObject response)
	{
		// Saved before parsing, so the date is recorded even if the JSON below is malformed.
		settings.putPreference(requestDate.getTimeInMillis(), "lastWhatsNewsDate");
		WhatsNewsReceiver.syncInProgress = false;
		try
		{
			final JSONObject data = response.getJSONObject("data");
			if (data.has("notification"))
			{
				final JSONObject notification = data.getJSONObject("notification");
				// A negative lastId only stores the server's last_id without fetching; for
				// example, lastId 10 with last_id 12 triggers a fetch, while lastId 12 with
				// last_id 12 does not.
				if (lastId < 0)
					settings.setNotificationLastId(notification.getInt("last_id"));
				else if (notification.getInt("last_id") > lastId)
				{
					// reading the static field makes sure NotificationReceiver is initialized
					final int none = NotificationReceiver.NONE;
					// The fetch starts from the id stored in settings, not from lastId.
					final int id = AppSettings.getInstance().getNotificationLastId();
					ApiRequests.fetchNotifications(null, id, new NotificationSyncCallback(5, id));
				}
				NotificationReceiver.markAsRead(0);
			}
			if (data.has("update"))
			{
				final JSONObject version = data.getJSONObject("update");
				settings.putPreference(version.getString("url"), "isUpdateUrl");
				// A missing required field counts as false.
				settings.putPreference(version.has("required") && version.getBoolean("required"), "isUpdateRequired");
				// UpdateCheckConnection performs the version check asynchronously once bound; bind
				// flag 1 is Context.BIND_AUTO_CREATE.
				if ("Cafebazaar.ir".equals(settings.getFirstReferrer()))
				{
					Log.i("WhatsNewsReceiver", "initService()");
					WhatsNewsReceiver.updateCheckConnection = new UpdateCheckConnection();
					Intent serviceIntent = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");
					serviceIntent.setPackage("com.farsitel.bazaar");
					PlayerApp.context.bindService(serviceIntent, WhatsNewsReceiver.updateCheckConnection, 1);
				}
				else
				{
					if (((SharedPreferences) settings.preferences).getInt("server_last_version", 0) <= settings.getVersion())
						AppUpdater.notifyUpdate(context);
					settings.putPreference(version.getInt("version"), "server_last_version");
				}
			}
			else
				settings.putPreference(settings.getVersion(), "server_last_version");
		}
		catch (final JSONException e)
		{
			e.getMessage();
			e.fillInStackTrace();
		}
	}

	@Override
	public final void requestFailed(int code, String desc)
	{
		WhatsNewsReceiver.syncInProgress = false;
	}
}
