/*
 * Click handler bound to one basket row. It keeps the basket screen and that row's product, and on
 * each click posts a basket update through ShopApi, using the screen's invoice id as the basket
 * id.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.net.ShopApi;
import com.taldedor.player.data_access.structure.BasketProduct;

public final class BasketDetailClickListener implements View.OnClickListener {
    public final BasketActivity activity;
    public final BasketProduct product;

    public BasketDetailClickListener(BasketActivity activity, BasketProduct product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        BasketActivity activity = this.activity;
        // Sends quantity 1 for this product in the current basket. The answer refreshes
        // the basket.
        ShopApi.updateBasket(new BasketRequestCallback2(activity, 0), activity.invoiceId, product.getProductId(), 1,
                new com.droid4you.util.cropimage.ResponseHelper(this, 13));
    }
}
