/*
 * Caches the views of one download row so DownloadsAdapter can reuse them through the row's tag
 * instead of looking them up again.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldedor.player.widget.ColorButtonLayout;

public final class DownloadViewHolder
{
	public TextView titleView;
	public ImageView coverView;
	public TextView statusView;
	public ColorButtonLayout downloadButton, pauseButton, resumeButton, readButton;
	public ImageView cancelButton;
	public ProgressBar progressBar;
	/**
	 * The adapter makes only one of the two hide views visible, based on the language group.
	 */
	public View hideRtlView;
	public View hideLtrView;
}
