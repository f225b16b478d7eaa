package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.taldedor.player.MediaPlayerService;

/**
 * The app's merged BroadcastReceiver: kind selects what it reacts to, owner is the object it acts on.
 */
public final class NoisyAudioReceiver extends BroadcastReceiver {
	public final int kind;
	public final Object owner;

	public NoisyAudioReceiver(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (kind) {
			case 1: {
				// Headphones unplugged (MediaPlayerService, registered while playing): playback
				// pauses instead of going on through the speaker.
				MediaPlayerService service = (MediaPlayerService) owner;
				if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && service.player != null)
					service.player.setPlayWhenReady(false);
				return;
			}
			default:
				return;
		}
	}
}
