/*
 * Resets the share screen's play button to its play icon when MediaPlayer reports that playback
 * has reached the end.
 */
package com.taldedor.player.activity;

import android.media.MediaPlayer;

import databinding.ShareActivityBinding;

import ir.ac.samt.bookreader.R;

public final class ShareCompletionListener implements MediaPlayer.OnCompletionListener {
  public final ShareActivityBinding owner;

  @Override
  public final void onCompletion(MediaPlayer player) {
    int i = ShareActivity.defaultValue;
    owner.playButton.setImageResource(R.drawable.ic_circular_play);
  }

  public ShareCompletionListener(ShareActivityBinding owner) {
    super();
    this.owner = owner;
  }
}
