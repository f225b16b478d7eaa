/*
 * Receives a loaded bitmap for one content key, scales it to fit the description switcher's width
 * and the screen height, and overlays a centred play icon when the key is in playableLinks. The
 * result goes into the activity's drawableCache under that key, and scrollTask is reposted to run
 * after 1000 ms, dropping any earlier pending post.
 */
package com.taldedor.player.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.taldedor.player.utils.AppUtils;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import ir.ac.samt.bookreader.R;

public final class ShopContentImageTarget extends SimpleTarget {
    public final String contentKey;
    public final ShopContentDetailActivity activity;

    public ShopContentImageTarget(ShopContentDetailActivity activity, String contentKey) {
        this.activity = activity;
        this.contentKey = contentKey;
    }

    @Override
    public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        Drawable originalDrawable = new BitmapDrawable((Bitmap) resource);
        double contentWidth = originalDrawable.getIntrinsicWidth();
        double contentHeight = originalDrawable.getIntrinsicHeight();
        // The smaller of the two fits wins, so the image can grow as well as shrink: an 800x600
        // bitmap, switcher width 400 and screen height 1600 give ratios 0.5 and about 2.67, so it
        // is drawn 400x300.
        double contentHeightRatio = AppUtils.getScreenHeight() / contentHeight;
        double contentWidthRatio = activity.descriptionSwitcher.getWidth() / contentWidth;
        double ratio = Math.min(contentWidthRatio, contentHeightRatio);
        double contentScaledWidth = contentWidth * ratio;
        double contentScaledHeight = contentHeight * ratio;
        Drawable scaledImage;
        Rect contentBounds = new Rect(0, 0, (int) contentScaledWidth, (int) contentScaledHeight);
        originalDrawable.setBounds(contentBounds);
        VectorDrawableCompat videoIcon = null;
        if (activity.playableLinks.contains(contentKey)) { // Load the play icon for playable content
            videoIcon = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_video_play, activity.getTheme());
        }

        if (videoIcon != null) {
            // Draw the play icon centered over the image
            int left = (int) ((contentScaledWidth - videoIcon.getIntrinsicWidth()) / 2);
            int top = (int) ((contentScaledHeight - videoIcon.getIntrinsicHeight()) / 2);
            scaledImage = new
                    LayerDrawable(new Drawable[]{originalDrawable, videoIcon});
            ((LayerDrawable) scaledImage).setLayerInset(1, left, top, left, top);

            scaledImage.setBounds(0, 0, (int) contentScaledWidth, (int) contentScaledHeight);
        } else {
            scaledImage = null;
        }

        activity.drawableCache.put(contentKey, scaledImage != null ? scaledImage : originalDrawable);
        activity.descriptionSwitcher.removeCallbacks(activity.scrollTask);
        activity.descriptionSwitcher.postDelayed(activity.scrollTask, 1000);
    }
}
