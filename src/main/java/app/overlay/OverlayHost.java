/*
 * Sets up overlay tracking for a ViewGroup. The constructor records the group's solid background
 * color (0 when the background is not a ColorDrawable) and creates a non-drawing OverlayView as
 * the group's first child. It then registers window-insets and insets-animation callbacks on that
 * view. entries holds the OverlayLayer instances that those callbacks and OverlayView walk.
 */
package app.overlay;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

import com.taldedor.player.activity.ForwardingCallback;

import java.util.ArrayList;

public final class OverlayHost
{
    public final ArrayList entries = new ArrayList();
    public Insets targetState;
    public Insets currentState;
    public int backgroundColor;
    public final OverlayView overlayView;

    public OverlayHost(ViewGroup viewgroup)
    {
        currentState = Insets.NONE;
        targetState = currentState;
        Drawable drawable = viewgroup.getBackground();
        int i;
        if (drawable instanceof ColorDrawable)
        {
            i = ((ColorDrawable)drawable).getColor();
        } else
        {
            i = 0;
        }
        backgroundColor = i;
        overlayView = new OverlayView(this, viewgroup.getContext(), viewgroup);
        overlayView.setWillNotDraw(true);
        ForwardingCallback forwardingcallback = new ForwardingCallback(this, 14);
        ViewCompat.setOnApplyWindowInsetsListener(overlayView, forwardingcallback);
        ViewCompat.setWindowInsetsAnimationCallback(overlayView, new OverlayTransitionListener(this));
        // Index 0 puts the helper view before the existing children in drawing order.
        viewgroup.addView(overlayView, 0);
    }
}
