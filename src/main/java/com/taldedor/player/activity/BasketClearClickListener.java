/*
 * Sends a basket update request when the MessageDialog's button is clicked, then dismisses the
 * dialog at once without waiting for the reply. BasketRequestCallback2 in mode 0 handles the
 * reply, and an ApiStateListener in mode 10 handles the request state.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.MessageDialog;
import app.net.ShopApi;

public final class BasketClearClickListener implements View.OnClickListener {
  public final BasketActivity activity;
  public final MessageDialog dialog;

  @Override
  public void onClick(View view) {
    int i = BasketActivity.requestCounter;
    ShopApi.updateBasket(new BasketRequestCallback2(this.activity, 0), 0L, 0L, 1, new androidx.appcompat.view.menu.ApiStateListener(this, 10));
    this.dialog.dismiss();
  }

  public BasketClearClickListener(BasketActivity activity, MessageDialog dialog) {
    super();
    this.activity = activity;
    this.dialog = dialog;
  }
}
