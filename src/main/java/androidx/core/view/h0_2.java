package androidx.core.view;

import android.view.View;

import com.taldedor.player.utils.StartStopListener;

/**
 * The app's StartStopListener for a band's progress view: shown while the band's request runs,
 * hidden when it ends.
 */
public final class h0_2 implements StartStopListener
{
	public final View a;

	public h0_2(View progressView)
	{
		this.a = progressView;
	}

	@Override
	public void start()
	{
		a.setVisibility(View.VISIBLE);
	}

	@Override
	public void stop()
	{
		a.setVisibility(View.GONE);
	}
}
