/*
 * Runs one deferred UI action on a MediaPlayerActivity, with kind choosing which, so one Runnable
 * type can be posted for entering full screen, restoring brightness and auto-hiding controls.
 */
package com.taldedor.player.activity;

import android.view.View;
import android.view.WindowManager;

import com.taldedor.player.data_access.structure.ContentType;

/**
 * Switched on kind:
 * 0 - enters full screen
 * 1 - reapplies the brightness from the settings
 * 2 - hides the controls unless the current product is music
 * 3 - hides the brightness control
 * otherwise - hides the volume control
 */

public final class MediaPlayerUiRunnable implements Runnable {

    public final int kind;
    public final MediaPlayerActivity activity;

    public MediaPlayerUiRunnable(MediaPlayerActivity activity, int kind) {

        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (kind) {

            case 0: {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Sticky immersive mode lets a swipe show the bars briefly before they hide again.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);    // hide nav bars
                break;
            }

            case 1: {
                activity.setBrightness(activity.settings.getBrightness(), false, false);
                break;
            }

            case 2: {
                // A delayed run does nothing once the activity is destroyed or has no player
                // service.
                if (activity.isDestroyed() || activity.playerService == null)
                    break;
                // Controls stay visible for music; with no current product they are hidden, as for
                // any other content type.
                if (activity.playerService.currentProduct == null ||
                        activity.playerService.currentProduct.getContentType() != ContentType.Music)
                    activity.hideControls();
                break;
            }

            case 3: {
                activity.hideBrightnessControl(true);
                break;
            }

            default: {
                activity.hideVolumeControl(true);
                break;
            }
        }
    }
}
