/*
 * Makes a click on its view act like the back key by calling the ImageViewerActivity's
 * onBackPressed.
 */
package com.taldedor.player.activity;

import android.view.View;

public final class ImageViewerBackClickListener implements View.OnClickListener {
    public final ImageViewerActivity activity;

    public ImageViewerBackClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
