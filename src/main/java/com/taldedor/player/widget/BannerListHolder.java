/*
 * Binds a titled band to a horizontal RecyclerView of banner items through ShopListAdapter, and
 * hides the title and the list together when there are no items. A new layout manager and adapter
 * are created on every bind, while item views are recycled through one pool shared by all
 * instances.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.ShopBand;
import com.taldedor.player.data_access.structure.ShopBandBannerList;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import app.library.ui.ShopListAdapter;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class BannerListHolder extends ShopBandHolder {

    /**
     * Static, so the banner rows of every holder take item views from, and return them to, the
     * same pool.
     */
    public static final RecyclerView.RecycledViewPool sharedViewPool = new RecyclerView.RecycledViewPool();
    public ArrayList bannerItems;

    /**
     * Sets the UI elements to display this shopBand's data.
     *
     * @param shopBand the shopBand whose data should be represented by this RecyclerView shopBand
     */
    @Override
    public final void bind(ShopBand shopBand) {

        ShopBandBannerList bannerListLayout = (ShopBandBannerList) shopBand;

        this.bannerItems = bannerListLayout.getBannerItems();

        View itemView = this.itemView;
        final TextView txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
        if (StringUtils.isEmpty(bannerListLayout.getTitle())) {
            txtTitle.setVisibility(View.GONE);
        }
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(bannerListLayout.getTitle());

        final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.lstContents);

        // A null or empty list hides both views and any other list shows both, so this check sets
        // the title's final visibility.
        if (bannerItems == null || bannerItems.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);

            final boolean isRtl = !AppSettings.getInstance().isCustomLanguageThree();
            // The third argument is reverseLayout, which is true unless isCustomLanguageThree() is
            // true, and it reverses the item order; the adapter gets the same flag through
            // getReverseLayout.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, isRtl);
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setRecycledViewPool(sharedViewPool);

            final Activity activity = this.activity;

            recyclerView.setAdapter(new ShopListAdapter(activity, bannerItems, layoutManager.getReverseLayout(), 0));
            // The whole row gets the regular face first and the title is set afterwards; the other
            // order would leave the title in the regular face.
            PersianUtils.applyFontRecursive(this.itemView, "IRANSansMobile.ttf");
            PersianUtils.applyFontRecursive(txtTitle, "IRANYekanMobileMedium.ttf");

        }
    }

    public BannerListHolder(View itemView, Activity activity, int defaultBackgroundResourceId) {
        super(itemView, activity, defaultBackgroundResourceId);
    }
}
