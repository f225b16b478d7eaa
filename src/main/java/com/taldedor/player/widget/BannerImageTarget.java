/*
 * Glide view target that receives the downloaded ad bitmap and hands it to a NinePatchLoadTask,
 * which does the nine-patch conversion on a background thread.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

public final class BannerImageTarget extends ViewTarget {


    public final Activity activity;
    public final ImageView imageView;
    public final String imageUrl;

    public BannerImageTarget(AdBannerHolder adBannerHolder, ImageView view, Activity activity, ImageView imageView, String imageUrl) {
        super(view);
        this.activity = activity;
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        Bitmap bmp_normal = (Bitmap) resource;
        // The view's tag is read now and compared again when the task finishes, so the result is
        // applied only if the tag is still the same object.
        new NinePatchLoadTask(activity, bmp_normal, imageUrl, imageView.getTag(), imageView).execute(new Void[0]);
    }

}
