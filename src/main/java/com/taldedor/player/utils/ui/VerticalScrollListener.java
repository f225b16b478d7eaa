/*
 * Reports a scroll as handled only when the vertical distance exceeds the horizontal; equal or
 * wider horizontal motion returns false.
 */
package com.taldedor.player.utils.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class VerticalScrollListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceY) > Math.abs(distanceX);
    }
}
