package com.taldedor.player.widget;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.data_access.structure.ShopBand;

import ir.ac.samt.bookreader.R;

/**
 * Base of the shop front's band rows: bind fills the row from its band. Headers use the given
 * background, and the pressed button background while touched.
 */
public abstract class ShopBandHolder extends RecyclerView.ViewHolder {
    public final Activity activity;
    public final int defaultBackground;
    public final int alternateBackground;

    public ShopBandHolder(View itemView, Activity activity, int defaultBackgroundResourceId) {
        super(itemView);
        this.activity = activity;
        this.defaultBackground = defaultBackgroundResourceId;
        this.alternateBackground = R.drawable.shadow_button_pressed;
    }

    public abstract void bind(ShopBand shopBand);
}
