/*
 * A ScrollView with no fading edge that takes touches from its children only when a gesture
 * detector and the normal ScrollView check both agree.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    public final GestureDetector gestureDetector;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new VerticalScrollListener());
        setFadingEdgeLength(0);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        boolean yScroll = gestureDetector.onTouchEvent(event);
        boolean superResult = super.onInterceptTouchEvent(event);
        // Both calls run before combining, so the detector and ScrollView each see every event.
        return yScroll && superResult;
    }
}
