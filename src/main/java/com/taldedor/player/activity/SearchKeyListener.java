/*
 * Makes the Enter key in its view run a search by passing the search button to the
 * SearchActivity's click handler.
 */
package com.taldedor.player.activity;

import android.view.KeyEvent;
import android.view.View;

public final class SearchKeyListener implements View.OnKeyListener {
    public final SearchActivity activity;

    public SearchKeyListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN counts, so one press searches once rather than again on key release.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            activity.onClick(activity.searchButton);
        }
        // Returning false leaves the event unconsumed, so the view still handles the key itself.
        return false;
    }
}
