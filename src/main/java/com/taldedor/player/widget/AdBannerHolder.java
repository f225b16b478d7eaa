/*
 * Shows one advertisement image for an ad band. When the band has a link, the image is also
 * clickable and tinted while pressed. If drawableCache already holds a drawable for the image URL,
 * it is displayed at once. Otherwise a looping loading animation is shown and Glide loads the
 * bitmap into a BannerImageTarget, which passes it to NinePatchLoadTask to be turned into a
 * nine-patch, cached under the URL and applied. The static density, cache, handler and dismissTask
 * are shared by every holder and by NinePatchLoadTask.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import cache.DrawableLruCache;

import com.taldedor.player.AppMaintenanceTask;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.MultiClickListener;
import com.taldedor.player.data_access.structure.ShopBand;
import com.taldedor.player.data_access.structure.ShopBandAds;
import com.taldedor.player.utils.StringUtils;
import com.bumptech.glide.Glide;

import ir.ac.samt.bookreader.R;

public final class AdBannerHolder extends ShopBandHolder {

    /**
     * Ratio of the screen's density in dpi to 320, passed as the scale when NinePatchLoadTask
     * builds drawables.
     */
    public static final float density = PlayerApp.context.getResources().getDisplayMetrics().densityDpi / 320f;
    public static final DrawableLruCache drawableCache = new DrawableLruCache(5);
    public static final Handler handler = new Handler();
    public static final AppMaintenanceTask dismissTask = new AppMaintenanceTask(3);

    public PressTintListener touchListener;

    public AdBannerHolder(View itemView, Activity activity, int defaultBackgroundResourceId) {
        super(itemView, activity, defaultBackgroundResourceId);
    }

    @Override
    public final void bind(ShopBand shopBand) {
        ShopBandAds adsLayout = (ShopBandAds) shopBand;

        final Activity activity = this.activity;
        final String webpageUrl = adsLayout.getUrl();
        final String imageUrl = adsLayout.getImg();


        final ImageView imageView = ((ImageView) this.itemView.findViewById(R.id.imgShopAdvertisement));

        // Without a link both listeners are cleared, so a recycled view does not keep the previous
        // band's click target or tint.
        if (!StringUtils.isEmpty(webpageUrl)) {
            imageView.setOnClickListener(new MultiClickListener(this, 4, activity, webpageUrl));
            imageView.setOnTouchListener(touchListener);
        } else {
            imageView.setOnClickListener(null);
            imageView.setOnTouchListener(null);
        }

        NinePatchDrawable drawable = (NinePatchDrawable) drawableCache.get(imageUrl);

        if (drawable != null) {
            imageView.setBackgroundResource(R.drawable.shadow_box);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(drawable);
            // Removing before posting keeps at most one pending dismissTask and moves its run to
            // 15 seconds after the latest bind or load.
            handler.removeCallbacks(dismissTask);
            handler.postDelayed(dismissTask, 15000L);
        } else {
            AnimationDrawable loading = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.loading_48);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setAdjustViewBounds(false);
            imageView.setBackground(null);
            imageView.setImageDrawable(loading);
            loading.start();
            BannerImageTarget target = new BannerImageTarget(this, imageView, activity, imageView, imageUrl);
            Glide.with(activity).load(imageUrl).asBitmap().into(target);
        }

    }
}
