/*
 * Click handler that drives the IntroActivity's viewPager from the current page to the next.
 */
package com.taldedor.player.activity;

import android.view.View;

public final class IntroNextClickListener implements View.OnClickListener {
    public final IntroActivity activity;

    public IntroNextClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click moves the pager one page on.
        activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem() + 1);
    }
}
