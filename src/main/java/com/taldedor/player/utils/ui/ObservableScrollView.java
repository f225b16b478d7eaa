package com.taldedor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Observes vertical scroll changes and reacts when the start
 * or the end of the content is reached.
 */
public class ObservableScrollView extends VerticalScrollView {

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onScrollChanged(final int x, final int y, final int oldX,
                                   final int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // y is the vertical scroll offset in pixels. The checks run in order, so the bottom check
        // applies only between 70 and 500, and it matches when the last child's bottom lines up
        // with the visible bottom edge.
        if (y < 70) {
            // start reached
            throw null;
        } else if (y > 500) {
            // end threshold passed
            throw null;
        } else if (getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY())
                == 0) {
            // bottom reached
            throw null;
        }
    }

}
