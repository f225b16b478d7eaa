/*
 * Starts HomeActivity from the last intro page and finishes the intro. It reaches the
 * IntroActivity through the PageChangeListener that installed this listener.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.view.View;

public final class IntroStartClickListener implements View.OnClickListener {
  public final PageChangeListener pager;

  public IntroStartClickListener(PageChangeListener pager) {
    super();
    this.pager = pager;
  }

  @Override
  public final void onClick(View view) {
    PageChangeListener pager = this.pager;
    // The pager's target must be an IntroActivity, which holds for listeners in mode 0.
    Intent intent = new Intent((IntroActivity) pager.target, HomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((IntroActivity) pager.target).startActivity(intent);
        ((IntroActivity) pager.target).finish();
  }
}
