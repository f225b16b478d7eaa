/*
 * Confirms a clear-downloads dialog by deleting every download table row that belongs to the
 * signed-in user, then reloads the downloads list and closes the dialog.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.callbacks.AppDatabase;
import app.data.db.NotificationDownloadDao;
import app.dialog.MessageDialog;

import com.taldedor.player.utils.UserSession;

public final class ClearDownloadsListener implements View.OnClickListener {
	public final DownloadsActivity activity;
	public final MessageDialog dialog;

	public ClearDownloadsListener(DownloadsActivity downloadsActivity, MessageDialog messageDialog) {
		this.activity = downloadsActivity;
		this.dialog = messageDialog;
	}

	@Override
	public void onClick(View view) {
		synchronized (new NotificationDownloadDao()) {
			AppDatabase.open();
			// The user id is bound to the placeholder, so other users' downloads stay.
			AppDatabase.database.delete("download", "user_id = ?", new String[] {String.valueOf(UserSession.getUserId())});
		}
		// Reloading after the delete lets the list show the emptied table before the dialog
		// closes.
		this.activity.loadDownloads();
		this.dialog.dismiss();
	}
}
