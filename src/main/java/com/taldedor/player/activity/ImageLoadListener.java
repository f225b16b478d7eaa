/*
 * Receives a size once an image load reports it, resizes the floating player's container to that
 * size and then refreshes the player controls with the controller's player and the three image
 * views.
 */
package com.taldedor.player.activity;

import android.graphics.Point;
import android.widget.ImageView;

import callback.ResultConsumer;

public final class ImageLoadListener implements ResultConsumer {
    public final FloatingPlayerController presenter;
    public final ImageView coverView;
    public final ImageView thumbView;
    public final ImageView iconView;

    public ImageLoadListener(FloatingPlayerController presenter, ImageView coverView, ImageView thumbView, ImageView iconView) {
        this.presenter = presenter;
        this.coverView = coverView;
        this.thumbView = thumbView;
        this.iconView = iconView;
    }

    @Override
    public final void accept(Object t) {
        // The result must be a Point; any other value fails the cast.
        Point size = (Point) t;
        FloatingPlayerController floatingPlayerController = this.presenter;
        floatingPlayerController.resizeContainer(size, 6);
        floatingPlayerController.updateControls(floatingPlayerController.player, this.coverView, thumbView, iconView);
    }
}
