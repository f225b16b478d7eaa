/*
 * Handles touches for three kinds of target, picked by type: 0 turns drags on the media player
 * into tap, seek, volume or brightness gestures; 1 only asks the reader to schedule hiding its
 * bars; any other type swaps a ColorButtonLayout's background while pressed. For the player, a
 * down event records the start point and the current values. Move events then pick and apply a
 * gesture, and the up event finishes it, with playbackMode carrying the chosen gesture between
 * events.
 */
package com.taldedor.player.activity;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.taldedor.player.widget.ColorButtonLayout;

public final class PlayerTouchListener implements View.OnTouchListener {

    public final KeyEvent.Callback target;


    public PlayerTouchListener(KeyEvent.Callback callback, int type) {
        this.type = type;
        target = callback;
    }

    public final int type;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean mediaPlayerViewHolder;
        Object object = target;
        switch (type) {
            case 0:
                // gesture modes: 1 tap, 2 seek, 3 volume, 4 brightness
                MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) object;
                mediaPlayerViewHolder = false;
                // Without a player the touch is not handled and false is returned; every branch
                // below relies on player being set.
                if (mediaPlayerActivity.player != null) {
                    mediaPlayerViewHolder = true;
                    int action = event.getAction();
                    if (action != 0) {
                        if (action != 1) {
                            if (action == 2) {
                                float xPos = event.getX();
                                float yPos = event.getY();
                                androidx.activity.DelayedTask hideNavigationTask = mediaPlayerActivity.hideNavigationTask;
                                int deltaX = Math.abs((int) (mediaPlayerActivity.brightnessStart - xPos));
                                int deltaY = Math.abs((int) (mediaPlayerActivity.speedStart - yPos));
                                int screenWidth = mediaPlayerActivity.getResources().getDisplayMetrics().widthPixels;
                                int screenHeight = mediaPlayerActivity.getResources().getDisplayMetrics().heightPixels;
                                // A gesture is chosen only once, while still in tap mode and after
                                // more than 5 px of movement on either axis. Mostly horizontal
                                // movement means seek. Mostly vertical movement counts only if it
                                // began between 10% and 90% of the screen height, and the start x
                                // (kept in brightnessStart) picks brightness on the left half and
                                // volume on the right.
                                if (mediaPlayerActivity.playbackMode == 1 && (deltaX > 5 || deltaY > 5)) {
                                    if (deltaX > deltaY) {
                                        mediaPlayerActivity.pendingResume = true;
                                        mediaPlayerActivity.navigationBar.removeCallbacks(hideNavigationTask);
                                        mediaPlayerActivity.playbackMode = 2;
                                    } else if (mediaPlayerActivity.speedStart > screenHeight / 10.0f
                                            && mediaPlayerActivity.speedStart < screenHeight * 9 / 10.0f) {
                                        if (mediaPlayerActivity.brightnessStart < screenWidth / 2.0f) {
                                            mediaPlayerActivity.playbackMode = 4;
                                        } else {
                                            mediaPlayerActivity.playbackMode = 3;
                                        }
                                    }
                                }
                                if (mediaPlayerActivity.playbackMode == 1) {
                                    return true;
                                }
                                if (mediaPlayerActivity.playbackMode == 2) {
                                    // The seek offset is the horizontal travel as a percent of
                                    // screen width, at 700 ms per percent. Example: width 1000 and
                                    // a 200 px drag to the right give (-200*100)/1000 = -20, so
                                    // the bar shows lastSeekTime + 14000 ms; only the bar moves
                                    // until release.
                                    int delta = (int) ((((int) (mediaPlayerActivity.brightnessStart - xPos)) * 100) / mediaPlayerActivity.getResources().getDisplayMetrics().widthPixels);
                                    mediaPlayerActivity.audioSeekBar.setProgress(((int) mediaPlayerActivity.lastSeekTime) - (700 * delta));
                                    mediaPlayerActivity.navigationBar.post(hideNavigationTask);
                                    mediaPlayerActivity.hideVolumeControl(false);
                                    mediaPlayerActivity.hideBrightnessControl(false);
                                    mediaPlayerActivity.showControls(false);
                                    return true;
                                }
                                if (mediaPlayerActivity.playbackMode == 4) {
                                    // Vertical travel is scaled so that half the screen height is
                                    // 100 points. For example, height 2000 and a 500 px upward
                                    // drag add 50 to the starting brightness, clamped to 0..100.
                                    int delta2 = (int) ((((int) (mediaPlayerActivity.speedStart - yPos)) * 200) / screenHeight);
                                    mediaPlayerActivity.setBrightness(Math.max(0, Math.min(100, mediaPlayerActivity.pendingCount + delta2)), true, false);
                                    return true;
                                } else if (mediaPlayerActivity.playbackMode == 3) {
                                    // One screen height of travel spans three full volume ranges.
                                    // For example, maxVolume 15, height 2000 and 400 px upward
                                    // give 400*15*3/2000 = 9 steps above the starting volume.
                                    int delta3 = (int) (mediaPlayerActivity.speedStart - yPos) * mediaPlayerActivity.maxVolume * 3 / screenHeight;
                                    mediaPlayerActivity.setVolume(mediaPlayerActivity.pendingState + delta3, true, false);
                                    return true;
                                } else {
                                    return true;
                                }
                            }
                            // Actions other than down, up and move, such as cancel, are not
                            // consumed and leave playbackMode as it was.
                            return false;
                        } else if (mediaPlayerActivity.playbackMode == 1) {
                            // A release with no gesture chosen counts as a click on the view.
                            view.performClick();
                        }
                        // Ending a seek gesture applies the same offset formula to the release x
                        // and jumps the player there.
                        if (mediaPlayerActivity.playbackMode == 2) {
                            mediaPlayerActivity.hideVolumeControl(false);
                            mediaPlayerActivity.hideBrightnessControl(false);
                            mediaPlayerActivity.pendingResume = false;
                            int delta4 = (int) ((((int) (mediaPlayerActivity.brightnessStart - event.getX())) * 100) / mediaPlayerActivity.getResources().getDisplayMetrics().widthPixels);
                            mediaPlayerActivity.player.seekTo(mediaPlayerActivity.lastSeekTime - (700 * delta4));
                            mediaPlayerActivity.playbackMode = 1;
                            return true;
                        }
                        mediaPlayerActivity.playbackMode = 1;
                        return true;
                    }
                    // On down, the start x/y, music stream volume, playback position and
                    // brightness are captured as the base for later deltas; a negative saved
                    // brightness falls back to the system value.
                    mediaPlayerActivity.brightnessStart = event.getX();
                    mediaPlayerActivity.speedStart = event.getY();
                    mediaPlayerActivity.pendingState = mediaPlayerActivity.audioManager.getStreamVolume(3);
                    mediaPlayerActivity.lastSeekTime = mediaPlayerActivity.player.getCurrentPosition();
                    mediaPlayerActivity.pendingCount = mediaPlayerActivity.settings.getBrightness();
                    if (mediaPlayerActivity.pendingCount < 0) {
                        mediaPlayerActivity.pendingCount = mediaPlayerActivity.getSystemBrightness();
                    }
                    mediaPlayerActivity.playbackMode = 1;
                }
                return mediaPlayerViewHolder;

            case 1:
                long[] opens = ReadActivity.pageOffsets;
                ((ReadActivity) object).scheduleHideBars();
                return false;

            default:
                ColorButtonLayout layout = (ColorButtonLayout) object;
                if (!(layout.defaultBackground == null || layout.alternateBackground == null)) {
                    int action2 = event.getAction();
                    // Masking with 255 leaves the action code: down shows the alternate
                    // background, and up or cancel restores the default. Returning false lets the
                    // view still handle the touch.
                    switch (action2 & 255) {
                        case 0:
                            view.setBackgroundDrawable(layout.alternateBackground);
                            break;
                        case 1:
                        case 3:
                            view.setBackgroundDrawable(layout.defaultBackground);
                            break;
                    }
                }
                return false;
        }
    }
}
