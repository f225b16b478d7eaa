/*
 * Handles a notification-fetch response by upserting the parsed notifications into the local
 * database, keeping each stored row's notify and status values, then rescheduling the receiver
 * from the highest id seen. On failure, while retries remain, it starts a NotificationRetryTask,
 * which builds a new callback with one fewer retry, so at most retriesLeft further requests
 * follow. NotifBodyWorker's semaphore, when set, is released as soon as any response arrives or
 * once retries run out.
 */
package app.image;

import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.workmanager.NotifBodyWorker;

import app.data.db.NotificationDownloadDao;
import app.json.JsonListParser;
import app.net.ApiResponseListener;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationSyncCallback implements ApiResponseListener
{
	public final int retriesLeft;
	public final int notificationId;

	public NotificationSyncCallback(int retriesLeft, int notificationId)
	{
		this.retriesLeft = retriesLeft;
		this.notificationId = notificationId;
	}

	@Override
	public void requestCompleted(JSONObject response)
	{
		try
		{
			final Semaphore semaphore = NotifBodyWorker.semaphore;
			if (semaphore != null)
				semaphore.release();
			if (response.has("data"))
			{
				final ArrayList<Notification> items = JsonListParser.parseNotifications(response.getString("data"));
				final NotificationDownloadDao db = new NotificationDownloadDao();
				final int s = items.size();
				// Starts at MIN_VALUE so the first id always wins; with an empty list it stays
				// MIN_VALUE and is still passed to rescheduleAfter.
				int maxId = Integer.MIN_VALUE;
				for (int i = 0; i < s; i++)
				{
					final Notification item = items.get(i);
					if (maxId < item.getId())
						maxId = item.getId();
					synchronized (db)
					{
						final Notification n = NotificationDownloadDao.getNotification(item.getId());
						if (n != null)
						{
							// Copies the locally stored notify and status values so a refetch does
							// not reset them.
							item.setNotify(n.getNotify());
							item.setStatus(n.getStatus());
							NotificationDownloadDao.updateNotification(item);
						}
						else
						{
							NotificationDownloadDao.insertNotification(item);
						}
					}
				}
				NotificationReceiver.rescheduleAfter(maxId);
			}
		}
		catch (JSONException e)
		{
			e.getMessage();
			e.fillInStackTrace();
		}
	}

	@Override
	public void requestFailed(int code, String desc)
	{
		if (retriesLeft > 0)
		{
			final NotificationRetryTask task = new NotificationRetryTask();
			task.notificationId = notificationId;
			task.retriesLeft = retriesLeft;
			// reading the static field makes sure NotificationReceiver is initialized
			final int none = NotificationReceiver.NONE;
			task.execute(new Void[0]);
		}
		else
		{
			final Semaphore semaphore = NotifBodyWorker.semaphore;
			if (semaphore != null)
				semaphore.release();
		}
	}
}
