/*
 * Darkens an ImageView's drawable with a translucent black SRC_ATOP filter while it is pressed,
 * and removes the filter on release or cancel.
 */
package com.taldedor.player.widget;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class PressTintListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (view != null && view instanceof ImageView) {
            ImageView item = (ImageView) view;
            // Views without a drawable are ignored, and so are other actions such as moves.
            if (item.getDrawable() != null) {
                switch (event.getAction()) {
                    // Pressed
                    case MotionEvent.ACTION_DOWN:
                        item.getDrawable().setColorFilter(0x22000000, PorterDuff.Mode.SRC_ATOP);
                        item.invalidate();
                        break;
                    // Released
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        item.getDrawable().clearColorFilter();
                        item.invalidate();
                        break;
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
