package com.taldedor.player.activity;

import com.taldedor.player.MediaPlayerService;
import com.taldedor.player.data_access.structure.LocalProduct;

import java.util.ArrayList;

/**
 * Runs one of several deferred ReadActivity actions, chosen by mode.
 */
public final class ReadActivityTask implements Runnable {
    public final int mode;
    public final ReadActivity activity;

    public ReadActivityTask(ReadActivity readActivity, int i) {
        this.mode = i;
        this.activity = readActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        ReadActivity readActivity = this.activity;
        switch (mode) {
            case 0:
                {
                    long[] timings = ReadActivity.timings;
                    // Platform flag values: 1024 is FLAG_FULLSCREEN, and 4098 is IMMERSIVE_STICKY
                    // | HIDE_NAVIGATION.
                    readActivity.getWindow().addFlags(1024);
                    readActivity.getWindow().getDecorView().setSystemUiVisibility(4098);
                    return;
                }
            case 1:
                {
                    long[] timings = ReadActivity.timings;
                    // Controls stay visible while search results exist or once the activity is
                    // destroyed.
                    if (!readActivity.isDestroyed() && ((ArrayList) SearchActivity.getResults()).size() == 0) {
                        readActivity.hideControls();
                    }
                    return;
                }
            case 2:
                {
                    long[] timings = ReadActivity.timings;
                    readActivity.refreshLayout(true);
                    return;
                }
            case 3:
                {
                    long[] timings = ReadActivity.timings;
                    readActivity.refreshPages(true);
                    return;
                }
            case 4:
                {
                    long[] timings = ReadActivity.timings;
                    // In skim mode each advance uses up one repeat.
                    readActivity.playNext();
                    LocalProduct product = readActivity.product;
                    if (product != null && product.isSkimMode()) {
                        // the counter lives in the service while it is bound, else in the activity
                        MediaPlayerService service = readActivity.mediaService;
                        // For example, a count of 3 becomes 2, written back to whichever side
                        // holds it.
                        int remaining = (service != null ? service.remainingRepeats : readActivity.pendingRepeats) - 1;
                        if (service != null) {
                            service.remainingRepeats = remaining;
                        } else {
                            readActivity.pendingRepeats = remaining;
                        }
                    }
                    return;
                }
            case 5:
                // Visibility 0 is View.VISIBLE. The flag is set first, so a second run does not
                // hide the controls again.
                if (!readActivity.controlsHidden && readActivity.controlsView.getVisibility() == 0) {
                    readActivity.controlsHidden = true;
                    readActivity.hideControls();
                }
                return;
            default:
                // Any other mode redraws the current page without the two optional effects.
                readActivity.showPage(readActivity.pageTracker.getCurrentPage(), false, false);
                return;
        }
    }
}
