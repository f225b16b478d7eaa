package com.taldedor.player.activity;

import android.view.View;

import app.net.ShopApi;
import com.taldedor.player.data_access.structure.BasketProduct;

public final class BasketAddClickListener implements View.OnClickListener {
    public final BasketActivity activity;
    public final BasketProduct product;

    public BasketAddClickListener(BasketActivity activity, BasketProduct product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        BasketActivity activity = this.activity;
        BasketRequestCallback2 callback = new BasketRequestCallback2(activity, 0);
        long basketId = activity.invoiceId;
        BasketProduct product = this.product;
        // Sends the product's own quantity, whereas the detail listener always sends 1. The
        // basket's loading image runs meanwhile; the answer refreshes the basket.
        ShopApi.updateBasket(callback, basketId, product.getProductId(), product.getQuantity(),
                new androidx.appcompat.view.menu.ApiStateListener(this, 9));
    }
}
