package tasks;

import android.view.View;

import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.utils.StartStopListener;

/**
 * Shows the profile's waiting panel while the profile is being fetched.
 */
public final class ProfileListener implements StartStopListener {
	public final ProfileFragment fragment;

	public ProfileListener(ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void start() {
		fragment.waitingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void stop() {
		fragment.waitingLayout.setVisibility(View.GONE);
	}
}
