/*
 * Lets the user drag a floating ActionMenu: on touch-down it records the gap between the menu's
 * stored position and the finger's screen position. On each move it rebuilds the position from
 * that gap and moves the popup there.
 */
package com.taldedor.player.widget;

import android.view.MotionEvent;
import android.view.View;

public final class DragTouchListener implements View.OnTouchListener {
    public final ActionMenu target;
    public float offsetX, offsetY;

    public DragTouchListener(ActionMenu view) {
        this.target = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        ActionMenu actionMenu = this.target;
        if (action == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-based, so the menu keeps the same offset under the finger
            // wherever the drag starts.
            this.offsetX = ((float) actionMenu.posX) - motionEvent.getRawX();
            this.offsetY = ((float) actionMenu.posY) - motionEvent.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            actionMenu.posX = (int) (motionEvent.getRawX() + this.offsetX);
            actionMenu.posY = (int) (motionEvent.getRawY() + this.offsetY);
            actionMenu.popup.update(actionMenu.posX, actionMenu.posY, -1, -1);
        }
        // Every event is consumed, including those that are neither down nor move.
        return true;
    }
}
