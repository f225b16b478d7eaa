/*
 * Attaches MediaPlayerActivity or ReadActivity to the bound media player service, with the
 * activity chosen by the type code. On connection it takes the service from the binder and starts
 * the service's player if none exists. It then shares that player with the activity, registers the
 * activity as widget controller and adds the activity's player listener. On disconnection it
 * releases the activity's player. A connection that arrives after the activity has begun finishing
 * is ignored.
 */
package com.taldedor.player.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.RelativeLayout;

import com.taldedor.player.MediaPlayerBinder;

public final class PlayerServiceConnection implements ServiceConnection {
	public final AvaaActivity activity;
	public final int type;

	public PlayerServiceConnection(AvaaActivity avaaActivity, int i) {
		this.type = i;
		this.activity = avaaActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		int i = this.type;
		switch (i) {
			case 0: {
				MediaPlayerActivity activity = (MediaPlayerActivity) this.activity;
				if (!activity.isFinishing()) {
					activity.playerService = ((MediaPlayerBinder) iBinder).service;
					// The service keeps one player; starting it only when absent leaves a running
					// player in place.
					if (activity.playerService.player == null) {
						activity.playerService.startPlayer();
					}
					activity.player = activity.playerService.player;
					activity.playerView.setUseArtwork(true);
					activity.playerView.setPlayer(activity.player);
					activity.playerView.setUseController(false);
					// Orientation 1 is portrait, which gets resize mode 1; every other orientation
					// gets 2.
					activity.playerView.setResizeMode(activity.getResources().getConfiguration().orientation == 1 ? 1 : 2);
					activity.playerService.widgetController = activity;
					activity.player.addListener(activity.playerListener);
					// A preview shows its time left and the notice of its terms.
					if (activity.playerService.progressTimer != null)
						activity.setSkimVisibility(android.view.View.VISIBLE);
					// Playback state 3 is ready. The UI is refreshed from the running player only
					// when the service is ready on this activity's product; otherwise the progress
					// ticker starts.
					if (activity.player.getPlaybackState() != 3 || activity.playerService.currentProduct.getProductId() != activity.productId) {
						activity.progressTicker.start();
						return;
					} else {
						activity.refreshPlayerUi();
						return;
					}
				}
				return;
			}
			default: {
				ReadActivity activity = (ReadActivity) this.activity;
				if (!activity.isFinishing()) {
					activity.mediaService = ((MediaPlayerBinder) iBinder).service;
					if (activity.mediaService.player == null) {
						activity.mediaService.startPlayer();
					}
					activity.player = activity.mediaService.player;
					activity.mediaService.widgetController = activity;
					activity.player.addListener(activity.playerListener);
					// Content is refreshed only when the service is already ready on this book's
					// product; otherwise nothing further happens here.
					if (activity.player.getPlaybackState() == 3 && activity.mediaService.currentProduct.getProductId() == activity.product.getProductId()) {
						activity.refreshContent();
						return;
					}
					return;
				}
				return;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		int i = this.type;
		AvaaActivity avaaActivity = this.activity;
		switch (i) {
			case 0: {
				MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) avaaActivity;
				RelativeLayout floatingRoot = MediaPlayerActivity.floatingRoot;
				// This runs when the service connection is lost, so the activity gives up its
				// player.
				mediaPlayerActivity.releasePlayer();
				return;
			}
			default: {
				ReadActivity readActivity = (ReadActivity) avaaActivity;
				long[] pageOffsets = ReadActivity.pageOffsets;
				readActivity.releasePlayer();
				return;
			}
		}
	}
}
