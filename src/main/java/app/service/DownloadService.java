package app.service;

import analytics.AnalyticsTracker;

import com.taldedor.player.data_access.structure.Download;

import java.util.Set;

/**
 * Hands the events of the running download (0 started, 1 progress, 2 failed or stopped, 3 paused,
 * 4 done) to the screens listening on AnalyticsTracker.downloads.
 */
public final class DownloadService
{
	public static final DownloadService service = new DownloadService();

	/**
	 * Returns whether a screen listens for this event; DownloadTask shows its own notification
	 * for a finished download only when none does.
	 */
	public boolean onDownloadEvent(int event, Download download)
	{
		AnalyticsTracker tracker = AnalyticsTracker.downloads;
		boolean listened = false;
		synchronized (tracker)
		{
			for (Set<Integer> events : tracker.listeners.values())
			{
				if (events.contains(event))
				{
					listened = true;
				}
			}
		}
		tracker.post(event, download);
		return listened;
	}
}
