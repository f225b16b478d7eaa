/*
 * Deletes one download when the confirm button of a MessageDialog is clicked. It removes the
 * record from the download table by product id, takes the entry out of the adapter's list and
 * refreshes the adapter.
 */
package app.library.ui;

import android.view.View;

import app.data.db.NotificationDownloadDao;
import app.dialog.MessageDialog;

import com.taldedor.player.data_access.structure.Download;

public final class DownloadDeleteClickListener implements View.OnClickListener
{
	public final DownloadsAdapter adapter;
	public final Download download;
	public final MessageDialog dialog;

	@Override
	public void onClick(View v)
	{
		new NotificationDownloadDao().deleteDownload(download.productId);
		// The entry is removed from the adapter's list before notifyDataSetChanged, so the redrawn
		// list no longer shows the deleted row.
		adapter.downloads.remove(download);
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}

	public DownloadDeleteClickListener(DownloadsAdapter adapter, Download download, MessageDialog dialog)
	{
		this.adapter = adapter;
		this.download = download;
		this.dialog = dialog;
	}
}
