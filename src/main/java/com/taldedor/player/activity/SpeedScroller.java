/*
 * A smooth scroller whose scroll time comes from the reader's scroll_speed setting instead of from
 * the distance.
 */
package com.taldedor.player.activity;

import android.content.SharedPreferences;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class SpeedScroller extends LinearSmoothScroller {
    public final ReadActivity activity;


    public SpeedScroller(ReadActivity readActivity, ReadActivity context) {
        super(context);
        activity = readActivity;
    }

    @Override
    public final int calculateTimeForScrolling(int distance) {
        // The time is (101 - speed) * 5000; the default 50 gives 255000, and 100 gives 5000.
        return (101 - ((SharedPreferences) activity.appSettings.preferences).getInt("scroll_speed", 50)) * 500000 / 100;
    }
}
