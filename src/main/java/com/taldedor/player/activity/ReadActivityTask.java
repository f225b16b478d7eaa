package com.taldedor.player.activity;

import android.view.View;
import android.view.WindowManager;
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
                    long[] timings = ReadActivity.pageOffsets;
                    // Platform flag value: 4098 is IMMERSIVE_STICKY
                    // | HIDE_NAVIGATION.
                    readActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    readActivity.getWindow().getDecorView().setSystemUiVisibility(4098);
                    return;
                }
            case 1:
                {
                    long[] timings = ReadActivity.pageOffsets;
                    // Controls stay visible while search results exist or once the activity is
                    // destroyed.
                    if (!readActivity.isDestroyed() && ((ArrayList) SearchActivity.getResults()).size() == 0) {
                        readActivity.hideBars();
                    }
                    return;
                }
            case 2:
                {
                    long[] timings = ReadActivity.pageOffsets;
                    readActivity.hideVolumePanel(true);
                    return;
                }
            case 3:
                {
                    long[] timings = ReadActivity.pageOffsets;
                    readActivity.hideBrightnessPanel(true);
                    return;
                }
            case 4:
                {
                    long[] timings = ReadActivity.pageOffsets;
                    // The page changed: its bookmark state is shown. In skim mode each page
                    // change uses up one of the pages left.
                    readActivity.updateBookmarkIcon();
                    LocalProduct product = readActivity.product;
                    if (product != null && product.isSkimMode()) {
                        // the counter lives in the service while it is bound (windowIndex), else in
                        // the activity. For example, a count of 3 becomes 2, written back to
                        // whichever side holds it.
                        MediaPlayerService service = readActivity.mediaService;
                        int remaining = (service != null ? service.windowIndex : readActivity.skimPageCount) - 1;
                        if (service != null) {
                            service.windowIndex = remaining;
                        } else {
                            readActivity.skimPageCount = remaining;
                        }
                    }
                    return;
                }
            case 5:
                // The page seek bar shown while scrolling (ReadActivityRunnable kind 3) hides again
                // unless the bars are up; hideBars hides it with them. Visibility 0 is VISIBLE.
                if (!readActivity.controlsVisible && readActivity.pageSeekBar.getVisibility() == View.VISIBLE) {
                    readActivity.pageSeekBar.startAnimation(readActivity.hideAnimation);
                    readActivity.pageSeekBar.setVisibility(View.GONE);
                }
                return;
            default:
                // Any other mode applies the saved brightness, without showing the panel.
                readActivity.setBrightness(readActivity.appSettings.getBrightness(), false, false);
                return;
        }
    }
}
