/*
 * Pinch callbacks set the shared mode to ZOOM and clamp the running scale. They recompute the pan
 * limits that ImageTouchListener.keepInside uses, then scale the matrix.
 */
package com.taldedor.player.utils.ui;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of a TouchImageView (kind 0): scales its matrix within minScale..maxScale and keeps
 * the image inside the view.
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final TouchImageView view;
    public final int kind;

    public ScaleListener(TouchImageView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.mode = ImageTouchListener.ZOOM;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        TouchImageView v = view;
        float factor = detector.getScaleFactor();
        float previous = v.currentScale;
        v.currentScale *= factor;
        if (v.currentScale > v.maxScale) {
            v.currentScale = v.maxScale;
            // The factor is reduced so the matrix lands exactly on the bound: at scale 2.5 with
            // maxScale 3 and factor 1.5, the applied factor is 3/2.5 = 1.2.
            factor = v.maxScale / previous;
        } else if (v.currentScale < v.minScale) {
            v.currentScale = v.minScale;
            factor = v.minScale / previous;
        }
        // Pan limits grow with zoom: scaledWidth 400, offsetX 0 and scale 2 give minTransX = 800 -
        // 400 = 400.
        v.minTransX = v.currentScale * v.scaledWidth - v.scaledWidth - 2 * v.offsetX * v.currentScale;
        v.minTransY = v.currentScale * v.scaledHeight - v.scaledHeight - 2 * v.offsetY * v.currentScale;
        // While the zoomed image still fits, zoom around the centre; otherwise around the fingers.
        if (v.fitWidth * v.currentScale <= v.scaledWidth || v.fitHeight * v.currentScale <= v.scaledHeight)
            v.matrix.postScale(factor, factor, v.scaledWidth / 2, v.scaledHeight / 2);
        else
            v.matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        ImageTouchListener.keepInside(v);
        return true;
    }
}
