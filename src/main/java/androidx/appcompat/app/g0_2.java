package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.taldedor.player.MediaPlayerService;

/**
 * The app's merged BroadcastReceiver: kind selects what it reacts to, b is its owner.
 */
public final class g0_2 extends BroadcastReceiver {
	public final int a;
	public final Object b;

	public g0_2(Object owner, int kind) {
		this.a = kind;
		this.b = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (a) {
			case 1: {
				// Headphones unplugged (MediaPlayerService, registered while playing): playback
				// pauses instead of going on through the speaker.
				MediaPlayerService service = (MediaPlayerService) b;
				if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && service.player != null)
					service.player.setPlayWhenReady(false);
				return;
			}
			default:
				return;
		}
	}
}
