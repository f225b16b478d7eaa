/*
 * Listens to the media player's seek bars, and mode chooses the bar: 0 is playback position, 1 is
 * volume and any other value is brightness. For playback, dragging keeps the controls visible and
 * the seek waits until the finger lifts. For volume and brightness, progress changes reach the
 * activity only while that bar's updating flag is set.
 */
package com.taldedor.player.activity;

import android.widget.SeekBar;

public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MediaPlayerActivity activity;

    public PlayerSeekBarListener(MediaPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final int mode;


    private final void ignoreStartTracking(SeekBar seekBar) {

    }

    private final void ignoreStopTracking(SeekBar seekBar) {

    }

    private final void ignoreVolumeTracking(SeekBar seekBar) {

    }

    private final void ignoreBrightnessTracking(SeekBar seekBar) {

    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                if (fromUser) {
                    // A user drag re-posts the navigation hide and restarts the 10000 ms timer
                    // before the controls hide.
                    activity.navigationBar.post(activity.hideNavigationTask);
                    activity.titleBar.removeCallbacks(activity.hideControlsTask);
                    activity.titleBar.postDelayed(activity.hideControlsTask, 10000);
                    return;
                }
                return;
            case 1:
                if (activity.volumeSeekBar.updating) {
                    activity.setVolume(progress, false, false);
                    return;
                }
                return;
            default:
                if (activity.brightnessSeekBar.updating) {
                    activity.setBrightness(progress, false, false);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                // Stays true for the whole drag and is cleared again in onStopTrackingTouch.
                activity.pendingResume = true;
                activity.navigationBar.removeCallbacks(activity.hideNavigationTask);
                return;

            default:
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                activity.pendingResume = false;
                // Without a player the release starts the playback service instead of seeking, so
                // the chosen progress is not applied here.
                if (activity.player != null) {
                    activity.player.seekTo(seekBar.getProgress());
                } else {
                    activity.startPlaybackService();
                }
                return;
            default:
        }
    }
}
