/*
 * Click listener that only dismisses the DiscountCodeDialog it was built with, so any typed code
 * is not sent.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.DiscountCodeDialog;

public final class DismissClickListener implements View.OnClickListener {
  public final DiscountCodeDialog dialog;

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
  }

  public DismissClickListener(DiscountCodeDialog dialog) {
    super();
    this.dialog = dialog;
  }
}
