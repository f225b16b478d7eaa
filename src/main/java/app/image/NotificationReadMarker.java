/*
 * API callback that, after a request succeeds, marks notifications read in the local notification
 * table for the current user; on failure it shows the error description in a toast.
 */
package app.image;

import android.content.ContentValues;

import com.taldedor.player.PlayerApp;

import app.callbacks.AppDatabase;
import app.data.db.NotificationDownloadDao;
import app.net.ApiResponseListener;

import org.json.JSONObject;

public final class NotificationReadMarker implements ApiResponseListener
{
	public final int notificationId;

	public NotificationReadMarker(int id)
	{
		notificationId = id;
	}

	public NotificationReadMarker(NotificationDownloadDao dao, int id)
	{
		notificationId = id;
	}

	@Override
	public void requestCompleted(JSONObject response)
	{
		AppDatabase.open();
		final ContentValues cv = new ContentValues();
		cv.put("status_read", 1);
		String where = NotificationDownloadDao.userFilter() + " and ";
		// Id 0 means all pending: rows with status_read=2 become 1, while any other id updates
		// just that row.
		if (notificationId == 0)
			where += "status_read=2";
		else
			where += "id=" + notificationId;
		AppDatabase.database.update("notification", cv, where, null);
	}

	@Override
	public void requestFailed(int code, String desc)
	{
		PlayerApp.showToast(0, desc);
	}
}
