/*
 * Starts the detail screen of one shop content from its band row: the holder's activity launches
 * the intent, and the content's id travels as the "contentId" extra.
 */
package com.taldedor.player.widget;

import android.content.Intent;
import android.view.View;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.ShopContent;

/**
 * Opens the shop page of the band's featured content.
 */
public final class ContentClickListener implements View.OnClickListener {
    public final ShopBandItemHolder holder;
    public final ShopContent content;

    public ContentClickListener(ShopBandItemHolder holder, ShopContent content) {
        this.holder = holder;
        this.content = content;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(holder.activity, ShopContentDetailActivity.class);
        // The cast makes this an int extra, read back as an int.
        intent.putExtra("contentId", (int) content.getId());
        holder.activity.startActivity(intent);
    }
}
