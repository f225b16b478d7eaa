package androidx.emoji2.text;

import app.download.DownloadManager;

/**
 * The app's background task without an owner, chosen by kind: 1 pauses the running download.
 */
public final class DownloadPauseTask implements Runnable
{
	public final int kind;

	public DownloadPauseTask(int kind)
	{
		this.kind = kind;
	}

	@Override
	public void run()
	{
		switch (kind)
		{
			case 1:
				DownloadManager.instance.pause();
				break;
			default:
				break;
		}
	}
}
