/*
 * One click handler for the floating player's controls, with the action code chosen when the
 * controller wires the buttons. Code 0 toggles the control overlay, 1 and 2 step to the previous
 * or next item, and any other code closes the floating player. Each step restarts the auto-hide
 * delay, so the overlay stays up while it is in use.
 */
package com.taldedor.player.activity;

import android.view.View;

public final class MediaControlClickListener implements View.OnClickListener {
    public final int action;
    public final FloatingPlayerController controller;

    public MediaControlClickListener(FloatingPlayerController controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // Shows the controls if hidden, otherwise hides them at once
                if (MediaPlayerActivity.floatingRoot.getVisibility() == View.GONE) {
                    FloatingPlayerController controller = this.controller;
                    // The container is resized again before the overlay reappears, then the hide
                    // delay starts.
                    controller.resizeContainer(controller.service.videoSize, 6);
                    MediaPlayerActivity.floatingRoot.setVisibility(View.VISIBLE);
                    FloatingPlayerController.scheduleControllerHide();
                } else {
                    // Hiding reuses the hide task: the pending delayed post is removed and the
                    // task is posted to run right away.
                    MediaPlayerActivity.floatingRoot.removeCallbacks(MediaPlayerActivity.hideFloatingTask);
                    MediaPlayerActivity.floatingRoot.post(MediaPlayerActivity.hideFloatingTask);
                }
                return;
            case 1:
                {
                    FloatingPlayerController controller = this.controller;
                    if (controller.player != null) {
                        FloatingPlayerController.scheduleControllerHide();
                        controller.player.previous();
                    }
                    return;
                }
            case 2:
                {
                    FloatingPlayerController controller = this.controller;
                    if (controller.player != null) {
                        FloatingPlayerController.scheduleControllerHide();
                        controller.player.next();
                    }
                    return;
                }
            default:
                {
                    FloatingPlayerController controller = this.controller;
                    // Closing removes the floating window first, then stops the service's
                    // playback.
                    MediaPlayerActivity.stopFloatingPlayer();
                    controller.service.stopPlayback();
                    return;
                }
        }
    }
}
