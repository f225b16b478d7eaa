/*
 * Toggles how the activity's description is shown. The first click only sets ready; after that,
 * clicks alternate between Html.fromHtml text followed by a posted ShopScrollRunnable and a call
 * to applyDescriptionHtml, with flagUnused choosing which and flipping each time.
 */
package com.taldedor.player.activity;

import android.text.Html;
import android.text.Spanned;
import android.view.View;

public final class ShopDescriptionToggleListener implements View.OnClickListener {
    public final ShopContentDetailActivity activity;

    public ShopDescriptionToggleListener(ShopContentDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.ready) { // Not ready yet
            activity.ready = true;
            return;
        }

        if (activity.flagUnused) {
            activity.descriptionSwitcher.setCurrentText(null);
            Spanned description = Html.fromHtml(activity.description);
            activity.descriptionSwitcher.setText(description);
            activity.scrollView.post(new ShopScrollRunnable(activity, 0));
        } else {
            activity.applyDescriptionHtml();
        }
        activity.flagUnused = !activity.flagUnused; //toggle
    }
}
