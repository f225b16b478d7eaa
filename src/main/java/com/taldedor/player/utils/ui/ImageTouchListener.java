/*
 * Pans a TouchImageView from raw touch events, handing each event to its scale detector first.
 * Mode and the last and start points live in the view's fields, so the scale listener shares them.
 * Each event ends by applying the matrix and redrawing.
 */
package com.taldedor.player.utils.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a TouchImageView: feeds the pinch detector, pans the zoomed image and treats
 * a touch that moved less than touchSlop as a click.
 */
public final class ImageTouchListener implements View.OnTouchListener {
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    public final TouchImageView view;

    public ImageTouchListener(TouchImageView view) {
        this.view = view;
    }

    /** Moves the matrix back so that the translation stays within -minTrans..0 on both axes. */
    static void keepInside(TouchImageView v) {
        v.matrix.getValues(v.matrixValues);
        float x = v.matrixValues[Matrix.MTRANS_X];
        float y = v.matrixValues[Matrix.MTRANS_Y];
        // Example: with minTransX 200, x = -250 moves by +50, x = 30 moves by -30, and any x in
        // -200..0 is left alone.
        float fixX = x < -v.minTransX ? -v.minTransX - x : (x > 0 ? -x : 0);
        float fixY = y < -v.minTransY ? -v.minTransY - y : (y > 0 ? -y : 0);
        v.matrix.postTranslate(fixX, fixY);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TouchImageView v = this.view;
        v.scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.lastPoint.set(current);
                v.startPoint.set(current);
                v.mode = DRAG;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single-finger drag pans; once the scale listener sets ZOOM, moves are
                // left to it.
                if (v.mode == DRAG) {
                    v.matrix.postTranslate(current.x - v.lastPoint.x, current.y - v.lastPoint.y);
                    keepInside(v);
                    v.lastPoint.set(current);
                }
                break;
            case MotionEvent.ACTION_UP:
                v.mode = NONE;
                if (Math.abs(current.x - v.startPoint.x) < v.touchSlop
                        && Math.abs(current.y - v.startPoint.y) < v.touchSlop)
                    v.performClick();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // After one of several fingers lifts, moves do nothing until the next first-finger
                // press.
                v.mode = NONE;
                break;
        }
        v.setImageMatrix(v.matrix);
        v.invalidate();
        return true;
    }
}
