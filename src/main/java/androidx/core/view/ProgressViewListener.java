package androidx.core.view;

import android.view.View;

import com.taldedor.player.utils.StartStopListener;

/**
 * The app's StartStopListener for a band's progress view: shown while the band's request runs,
 * hidden when it ends.
 */
public final class ProgressViewListener implements StartStopListener
{
	public final View progressView;

	public ProgressViewListener(View progressView)
	{
		this.progressView = progressView;
	}

	@Override
	public void start()
	{
		progressView.setVisibility(View.VISIBLE);
	}

	@Override
	public void stop()
	{
		progressView.setVisibility(View.GONE);
	}
}
