/*
 * Turns gesture-detector callbacks into scrolling and item events for a VerticalListView. Drag and
 * fling change the list's scroll state while holding the list's lock, then request a layout to
 * apply it. Taps and long presses find the child under the finger and report its adapter position.
 */
package com.taldedor.player.utils.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestures of a VerticalListView (kind 1): drag and fling scroll it, a tap or long press on a row
 * goes to the item listeners.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final VerticalListView list;
    public final int kind;

    public GestureListener(VerticalListView list, int kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops any running fling so a new touch holds the list still. Returning true lets the
        // detector see the rest of the gesture.
        list.scroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (list) {
            // Velocity is negated because a downward fling moves content down, toward lower scroll
            // values. The scroller is bounded to 0..maxScrollY.
            list.scroller.fling(0, list.scrollY, 0, (int) -velocityY, 0, 0, 0, list.maxScrollY);
        }
        list.requestLayout();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized (list) {
            list.scrollY += (int) distanceY;
        }
        list.requestLayout();
        return true;
    }

    /** Index of the child under the event, or -1. */
    private int childAt(MotionEvent e) {
        Rect rect = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains((int) e.getX(), (int) e.getY()))
                return i;
        }
        return -1;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        int i = childAt(e);
        if (i >= 0) {
            View child = list.getChildAt(i);
            // The adapter position is firstPosition plus one plus the child index. With
            // firstPosition 4, the third child (i = 2) is position 7.
            int position = list.firstPosition + 1 + i;
            long id = list.adapter.getItemId(position);
            if (list.onItemClickListener != null)
                list.onItemClickListener.onItemClick(list, child, position, id);
            if (list.onItemSelectedListener != null)
                list.onItemSelectedListener.onItemSelected(list, child, position, id);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int i = childAt(e);
        if (i >= 0 && list.onItemLongClickListener != null) {
            int position = list.firstPosition + 1 + i;
            list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(i), position,
                    list.adapter.getItemId(position));
        }
    }
}
