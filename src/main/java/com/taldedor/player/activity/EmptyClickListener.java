/*
 * Click listener whose handler changes no view or state when a click arrives.
 */
package com.taldedor.player.activity;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
  @Override
  public final void onClick(View view) {
    int i = ShopListActivity.INITIAL_PAGE;
  }
}
