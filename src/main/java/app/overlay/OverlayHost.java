package app.overlay;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.view.e1_2;
import androidx.core.view.v0_2;

import com.taldedor.player.activity.ForwardingCallback;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Owns the layer list and the helper view. The view goes in at index 0 of the given ViewGroup,
 * ahead of the existing children.
 */
public final class OverlayHost
{
    public final ArrayList entries = new ArrayList();
    public b0.c_2 targetState;
    public b0.c_2 currentState;
    public int backgroundColor;
    public final OverlayView overlayView;

    public OverlayHost(ViewGroup viewgroup)
    {
        // Both states start as the same value.
        currentState = b0.c_2.e;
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
        // A non-colour background is stored as 0. OverlayView compares against this value on every
        // configuration change.
        backgroundColor = i;
        overlayView = new OverlayView(this, viewgroup.getContext(), viewgroup);
        overlayView.setWillNotDraw(true);
        ForwardingCallback forwardingcallback = new ForwardingCallback(this, 14);
        WeakHashMap weakhashmap = e1_2.a;
        v0_2.n(overlayView, forwardingcallback);
        e1_2.w(overlayView, new OverlayTransitionListener(this));
        // The view is added last, after both listeners are attached to it.
        viewgroup.addView(overlayView, 0);
    }
}
