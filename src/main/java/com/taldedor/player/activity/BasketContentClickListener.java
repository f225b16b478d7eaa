/*
 * Handles a tap on a basket entry by opening the shop detail screen for that entry's content,
 * passing its content id in the "contentId" extra.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.view.View;

import com.taldedor.player.data_access.structure.BasketProduct;

public final class BasketContentClickListener implements View.OnClickListener {

    public final BasketActivity activity;
    public final BasketProduct product;

    public BasketContentClickListener(BasketActivity activity, BasketProduct product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        BasketProduct q = product;
        Intent intent = new Intent(activity, ShopContentDetailActivity.class);
        // The id is narrowed to int, so the detail screen must read it as an int extra.
        intent.putExtra("contentId", (int) q.getContentId());
        activity.startActivity(intent);
    }
}
