/*
 * A vertical NestedScrollView that stops taking a gesture from its children once the gesture's
 * total horizontal travel exceeds its total vertical travel. accumulatedX and accumulatedY reset
 * on each down event and grow by the absolute step between move events. lastX and lastY hold the
 * previous point.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {

    public float accumulatedX;
    public float accumulatedY;
    public float lastX;
    public float lastY;

    public NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    public NestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {

        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                accumulatedY = 0;
                accumulatedX = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                computeScroll();
                break;

            case MotionEvent.ACTION_MOVE:

                accumulatedX = accumulatedX + Math.abs(x - lastX);
                accumulatedY = accumulatedY + Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                // mostly horizontal movement is left to the children
                if (accumulatedX > accumulatedY)
                    return false;

                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
