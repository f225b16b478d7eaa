/*
 * Shows each Download as a list row with title, status, cover, progress bar and action buttons,
 * and handles those buttons. getView works out from the status code and the local product record
 * which of the read, pause, resume and download buttons appear. Each button stores its Download in
 * its tag, and the shared onClick reads it back to enqueue, pause, cancel or open the download.
 */
package app.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.data.db.LocalProductDao;
import app.download.DownloadManager;
import app.tasks.TaskRunnable;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.DownloadsActivity;
import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.PersianUtils;
import com.bumptech.glide.Glide;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

public final class DownloadsAdapter extends ArrayAdapter implements View.OnClickListener
{
	/**
	 * Rows are read from this list, not from the list given to the superclass.
	 * DownloadDeleteClickListener removes entries from it directly.
	 */
	public ArrayList downloads;
	public DownloadsActivity activity;
	/**
	 * Rewritten on every getView call, so after a call it points at the holder of the last row
	 * bound.
	 */
	public DownloadViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View itemView = convertView;
		// A fresh holder is created first. On reuse it is replaced by the holder stored in the
		// recycled view's tag.
		holder = new DownloadViewHolder();

		if (itemView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.row_download, parent, false);

			holder.titleView = itemView.findViewById(R.id.txtTitle);
			holder.statusView = itemView.findViewById(R.id.txtStatus);
			holder.coverView = itemView.findViewById(R.id.imgCover);
			holder.downloadButton = itemView.findViewById(R.id.btnDownload);
			holder.resumeButton = itemView.findViewById(R.id.btnResume);
			holder.pauseButton = itemView.findViewById(R.id.btnPause);
			holder.cancelButton = itemView.findViewById(R.id.btnCancel);
			holder.readButton = itemView.findViewById(R.id.btnRead);
			holder.progressBar = itemView.findViewById(R.id.prgDownload);
			holder.hideRtlView = itemView.findViewById(R.id.viewHideRtl);
			holder.hideLtrView = itemView.findViewById(R.id.viewHideLtr);

			// This runs only when the row is inflated. The visible hide view stays with the
			// recycled row.
			if (AppSettings.getInstance().isCustomLanguageGroup())
				holder.hideRtlView.setVisibility(View.VISIBLE);
			else
				holder.hideLtrView.setVisibility(View.VISIBLE);

			itemView.setTag(holder);
		}
		else
		{
			holder = (DownloadViewHolder) itemView.getTag();
		}

		Download download = (Download) downloads.get(position);

		String status = download.getStatusString(download.getStatus());

		holder.titleView.setText(download.title);
		holder.statusView.setText(status);

		// Display cover
		Bitmap cover = Content.getImageCover(download.contentId, true, true);
		// A cover stored on the device is used first. Otherwise Glide loads the cover link,
		// showing the default cover while loading and if loading fails.
		if (cover == null)
		{
			Glide.with((Activity) activity).load(download.getCoverLink()).asBitmap().placeholder(R.drawable.cover).error(R.drawable.cover).into(holder.coverView);
		}
		else
			holder.coverView.setImageBitmap(cover);

		// Both bounds are in kilobytes, so the bar fills by the share of KB received.
		holder.progressBar.setMax(download.getTotalKB());
		holder.progressBar.setProgress(download.getProgressKB());
		if (download.status == 1)
		{
			holder.progressBar.setIndeterminate(false);
		}
		else
		{
			if (download.status == 8)
				holder.progressBar.setIndeterminate(true);
		}

		// Every button carries the row's Download, which is how the single onClick handler knows
		// which download was pressed.
		holder.downloadButton.setTag(download);
		holder.pauseButton.setTag(download);
		holder.resumeButton.setTag(download);
		holder.cancelButton.setTag(download);
		holder.readButton.setTag(download);

		holder.downloadButton.setOnClickListener(this);
		holder.pauseButton.setOnClickListener(this);
		holder.resumeButton.setOnClickListener(this);
		holder.cancelButton.setOnClickListener(this);
		holder.readButton.setOnClickListener(this);

		long productId = download.productId;
		int statusCode = download.getStatus();

		// The local product record is read from the database on every bind. It decides whether a
		// finished download can be opened.
		LocalProduct localProduct = new LocalProductDao().getProduct(productId, true);
		boolean isBusy = statusCode == 8;
		// Example: status 5 with a stored product shows only the read button. Status 5 without one
		// shows no button and no progress. Status 2 shows resume and progress, status 1 shows
		// pause and progress, and status 8 hides download and resume but keeps the progress
		// visible.
		boolean canRead = statusCode == 5 && localProduct != null;
		boolean canDownload = (statusCode == 3 || statusCode == 0 || statusCode == 4 || statusCode == 7 || statusCode == 9) && !isBusy && !canRead;
		boolean canResume = statusCode == 2;
		boolean canPause = statusCode == 1;
		boolean showProgress = canPause || canResume || isBusy;

		// Switch download and pause
		holder.readButton.setVisibility(canRead ? View.VISIBLE : View.GONE);
		holder.pauseButton.setVisibility(canPause ? View.VISIBLE : View.GONE);
		if (canResume)
		{
			holder.resumeButton.setVisibility(View.VISIBLE);
			if (isBusy)
				holder.resumeButton.setEnabled(false);
			else
				holder.resumeButton.setEnabled(true);
		}
		else
		{
			holder.resumeButton.setVisibility(View.GONE);
		}

		if (canDownload)
		{
			holder.downloadButton.setVisibility(View.VISIBLE);
			if (isBusy)
				holder.downloadButton.setEnabled(false);
			else
				holder.downloadButton.setEnabled(true);
		}
		else
		{
			holder.downloadButton.setVisibility(View.GONE);
		}

		holder.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

		// Set right typeface
		PersianUtils.applyFontRecursive(itemView, "IRANSansMobile.ttf");

		return itemView;
	}

	@Override
	public void onClick(View v)
	{
		DownloadsActivity downloadsActivity = activity;
		Download download = (Download) v.getTag();
		// Download and resume both enqueue the same Download. The pressed button is disabled until
		// the row is bound again, so a second tap cannot enqueue it twice.
		if (v.getId() == R.id.btnDownload)
		{
			v.setEnabled(false);
			DownloadManager.instance.enqueue(download);
		}
		else if (v.getId() == R.id.btnPause)
		{
			// Pause runs in the background behind a wait dialog.
			PlayerApp.executeAsync(PlayerApp.createWaitDialog(downloadsActivity), new androidx.emoji2.text.DownloadPauseTask(1), null);
		}
		else if (v.getId() == R.id.btnResume)
		{
			v.setEnabled(false);
			DownloadManager.instance.enqueue(download);
		}
		else if (v.getId() == R.id.btnCancel)
		{
			// Cancel runs a background task behind a wait dialog, with a TaskRunnable that
			// receives this adapter and the download.
			PlayerApp.executeAsync(PlayerApp.createWaitDialog(downloadsActivity), new androidx.activity.PostedTask(download, 24), new TaskRunnable(16, this, download));
		}
		else if (v.getId() == R.id.btnRead)
		{
			LocalProductDao dao = new LocalProductDao();
			// The product is looked up again at click time, and reading starts only if it still
			// exists.
			LocalProduct product = dao.getProduct(download.productId, true);
			if (product != null)
				product.activateAndStartReading(downloadsActivity, null, null);
		}
	}

	public DownloadsAdapter(Context ctx, int resource, List data)
	{
		super(ctx, resource, data);
	}
}
