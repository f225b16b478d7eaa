/*
 * Handles a tap on a basket product by asking the shop API to add it to the basket's invoice. The
 * referrer extra from the basket screen's launching intent is forwarded only when that intent's
 * productId extra matches the tapped product.
 */
package com.taldedor.player.activity;

import android.view.View;

import com.taldedor.player.data_access.structure.BasketProduct;
import com.taldedor.player.data_access.structure.Product;

import app.net.ShopApi;

public final class BasketProductClickListener implements View.OnClickListener {

    public final BasketActivity activity;
    public final BasketProduct product;

    public BasketProductClickListener(BasketActivity activity, BasketProduct product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        BasketActivity activity1 = activity;
        String referrer = activity1.getIntent().getStringExtra("referrer");
        long productId = activity1.getIntent().getLongExtra("productId", 0L);
        Product prod = product;
        // A missing productId extra reads as 0, which drops the referrer unless the product id is
        // also 0.
        if (productId != prod.getProductId()) {
            referrer = null;
        }
        int i = BasketActivity.requestCounter;
        ShopApi.addProductToBasket(new BasketRequestCallback2(activity1, 0), activity1.invoiceId, prod.getProductId(), referrer,
                new androidx.appcompat.view.menu.ApiStateListener(this, 8));
    }
}
