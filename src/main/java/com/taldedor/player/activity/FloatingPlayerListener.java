/*
 * Keeps the floating mini-player's backward, forward and play/pause views in step with the shared
 * player, and closes the floating window when there is nothing left for it to show. Every event
 * ends in one of two calls: the controller's updateControls with the three stored views, or
 * MediaPlayerActivity.stopFloatingPlayer.
 */
package com.taldedor.player.activity;

import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;

class FloatingPlayerListener implements Player.Listener {

	final FloatingPlayerController controller;
	final ImageView floatingBackward;
	final ImageView floatingForward;
	final ImageView floatingPlayPause;

	public FloatingPlayerListener(FloatingPlayerController controller, ImageView floatingBackward, ImageView floatingForward, ImageView floatingPlayPause) {
		this.controller = controller;
		this.floatingBackward = floatingBackward;
		this.floatingForward = floatingForward;
		this.floatingPlayPause = floatingPlayPause;
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Idle (stopped or failed) closes the window; any other state refreshes the buttons.
		if (playbackState == Player.STATE_IDLE)
			MediaPlayerActivity.stopFloatingPlayer();
		else
			controller.updateControls(controller.player, floatingBackward, floatingForward, floatingPlayPause);
	}

	@Override
	public void onTracksChanged(Tracks tracks) {
		// Closes the window only when the service and its current product are both known and that
		// product has no video; an unknown service or product still refreshes the buttons.
		if (!(controller.service != null &&
				controller.service.currentProduct != null &&
				!controller.service.currentProduct.hasVideo()))
			controller.updateControls(controller.player, floatingBackward, floatingForward, floatingPlayPause);
		else
			MediaPlayerActivity.stopFloatingPlayer();
	}
}
