/*
 * Receives Glide image loads as a view target and routes the result by mode. Mode 0 targets the
 * mainPersonImage of a ShopContentDetailActivity, mode 1 a plain ImageView, and any other mode the
 * leftImage of a BannerListHolder. The target object is cast to the type its mode expects, so
 * callers must pair mode and target or the cast throws ClassCastException. The bitmap goes into
 * the mode's own image view, which need not be the view handed to the superclass.
 */
package com.taldedor.player.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.library.ui.BannerListHolder;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import ir.ac.samt.bookreader.R;

public final class GlideImageTarget extends ViewTarget {

    public final int mode;
    public final Object target;

    public GlideImageTarget(ImageView view, Object target, int mode) {
        super(view);
        this.mode = mode;
        this.target = target;
    }

    /**
     * Shortcut for mode 0, with the activity as the target.
     */
    public GlideImageTarget(ShopContentDetailActivity activity, ImageView view) {
        super(view);
        this.mode = 0;
        this.target = activity;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The superclass handles errorDrawable first. Modes 0 and 1 then clear the background and
        // show a fixed placeholder drawable, while other modes add nothing.
        switch (mode) {
            case 0:
                super.onLoadFailed(e, errorDrawable);

                ShopContentDetailActivity activity = (ShopContentDetailActivity) target;
                activity.mainPersonImage.setBackgroundResource(0);
                activity.mainPersonImage.setImageResource(R.drawable.director);
                break;
            case 1:
                super.onLoadFailed(e, errorDrawable);
                ImageView mainPersonImage = (ImageView) target;

                mainPersonImage.setBackgroundResource(0);
                mainPersonImage.setImageResource(R.drawable.ic_actor);
                break;
            default:
                super.onLoadFailed(e, errorDrawable);
                break;
        }
    }

    @Override
    public final void onResourceReady(Object o, GlideAnimation g) {
        // The loaded resource is cast to Bitmap, so the request must be loaded as a bitmap.
        switch (mode) {
            case 0:
                Bitmap originalBitMap = (Bitmap) o;

                ((ShopContentDetailActivity) target).mainPersonImage.setImageBitmap(originalBitMap);
                break;
            case 1:
                Bitmap originalBitmap = (Bitmap) o;

                ((ImageView) target).setImageBitmap(originalBitmap);
                break;
            default:

                Bitmap avatarBitmap = (Bitmap) o;
                ((BannerListHolder) target).leftImage.setBackgroundResource(R.drawable.shadow_box);
                ((BannerListHolder) target).leftImage.setImageBitmap(avatarBitmap);
                ((BannerListHolder) target).leftImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // Only the width is switched to wrap content, and the existing params object is
                // edited in place, so the height stays as it was.
                ViewGroup.LayoutParams lp = ((BannerListHolder) target).leftImage.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }
    }
}
