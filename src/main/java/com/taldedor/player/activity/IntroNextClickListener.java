package com.taldedor.player.activity;

import android.view.View;

public final class IntroNextClickListener implements View.OnClickListener {
    public final IntroActivity activity;

    public IntroNextClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each click calls A on the pager with f plus one.
        activity.viewPager.A(activity.viewPager.f + 1);
    }
}
