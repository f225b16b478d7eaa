/*
 * A RelativeLayout whose click removes every child after the first with a half-second fade, and
 * which records the sizes it is offered when measured.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

public final class ClearableRelativeLayout extends RelativeLayout implements View.OnClickListener {
    public Vibrator vibrator;
    public boolean clearAllowed = false;
    public int measuredHeight, measuredWidth;
    public LayoutInflater layoutInflater;
    public boolean dirty = false;

    public ClearableRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        // A null view always clears; a real click clears only when clearAllowed is true.
        if (v != null && !clearAllowed) {
            return;
        }
        AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
        a.setInterpolator(new AccelerateInterpolator());
        a.setDuration(500);
        // fade out and remove every child except the first one
        while (getChildCount() > 1) {
            getChildAt(1).setAnimation(a);
            removeViewAt(1);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the sizes carried by the incoming specs, not the measured result, so an
        // UNSPECIFIED spec can give 0.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
}
