/*
 * Jobs for the shop content detail screen, chosen by action. 0 scrolls up to the description only
 * when it lies above the view, and 2 scrolls to the blinking view's parent. 1 refreshes the views,
 * and any other value hides the blinking view with animation.
 */
package com.taldedor.player.activity;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.taldedor.player.utils.AppUtils;

public final class ShopScrollRunnable implements Runnable {
    public final int action;
    public final ShopContentDetailActivity activity;

    public ShopScrollRunnable(ShopContentDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int action = this.action;
        ShopContentDetailActivity activity = this.activity;
        switch (action) {
            case 0:
                // Scrolls back up to the description if it is above the visible area
                if (activity.descriptionSwitcher.getTop() < activity.scrollView.getScrollY()) {
                    activity.scrollView.fling(0);
                    NestedScrollView scrollView = activity.scrollView;
                    int top = activity.descriptionSwitcher.getTop();
                    // The deltas land the scroll at x 0 and y equal to the target's top. For
                    // example, scrollY 900 and a top of 300 give a delta of -600.
                    scrollView.smoothScrollBy(0 - scrollView.getScrollX(), top - scrollView.getScrollY());
                }
                return;
            case 1:
                activity.refreshViews();
                return;
            case 2:
                {
                    activity.scrollView.fling(0);
                    NestedScrollView scrollView = activity.scrollView;
                    int top = ((View) activity.blinkingView.getParent()).getTop();
                    // Unlike action 0, this scrolls whether the target is above or below the
                    // current position.
                    scrollView.smoothScrollBy(0 - scrollView.getScrollX(), top - scrollView.getScrollY());
                    return;
                }
            default:
                AppUtils.setViewVisibleAnimated(activity.blinkingView, false);
                return;
        }
    }
}
