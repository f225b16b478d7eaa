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
                    MediaPlayerActivity mediaPlayerActivity = this.activity;
                    mediaPlayerActivity.navigationBar.post(((MediaPlayerActivity) activity).hideNavigationTask);
                    ((MediaPlayerActivity) activity).titleBar.removeCallbacks(((MediaPlayerActivity) activity).hideControlsTask);
                    ((MediaPlayerActivity) activity).titleBar.postDelayed(((MediaPlayerActivity) activity).hideControlsTask, 10000);
                    return;
                }
                return;
            case 1:
                if (((MediaPlayerActivity) activity).volumeSeekBar.updating) {
                    ((MediaPlayerActivity) activity).setVolume(progress, false, false);
                    return;
                }
                return;
            default:
                if (((MediaPlayerActivity) activity).brightnessSeekBar.updating) {
                    ((MediaPlayerActivity) activity).setBrightness(progress, false, false);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                ((MediaPlayerActivity) activity).pendingResume = true;
                ((MediaPlayerActivity) activity).navigationBar.removeCallbacks(((MediaPlayerActivity) activity).hideNavigationTask);
                return;

            default:
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                ((MediaPlayerActivity) activity).pendingResume = false;
                if (((MediaPlayerActivity) activity).player != null) {
                    ((MediaPlayerActivity) activity).player.seekTo(seekBar.getProgress());
                } else {
                    ((MediaPlayerActivity) activity).startPlaybackService();
                }
                return;
            default:
        }
    }
}
