/*
 * Follows window-insets animations for an OverlayHost. For animations whose type mask intersects
 * 0x207, onPrepare raises every registered layer's animatingCount and onStart records which inset
 * edges change. onProgress turns the running animations' interpolated fractions into per-edge
 * progress, and onEnd drops the record and lowers the counts again. trackedViews, keyed by the
 * animation object, is the state shared between these callbacks.
 */
package app.overlay;

import android.graphics.RectF;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class OverlayTransitionListener extends WindowInsetsAnimationCompat.Callback
{
    public final OverlayHost host;
    public final HashMap trackedViews = new HashMap();

    public OverlayTransitionListener(OverlayHost overlayhost)
    {
        // DISPATCH_MODE_CONTINUE_ON_SUBTREE lets the animation still reach the children of the
        // view this callback is set on.
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        host = overlayhost;
    }

    @Override
    public final void onEnd(WindowInsetsAnimationCompat animation)
    {
        ArrayList arraylist = host.entries;
        if ((animation.getTypeMask() & 0x207) != 0)
        {
            // The entry is removed here so that finished animations are not left in trackedViews;
            // onProgress only reads it.
            trackedViews.remove(animation);
            for (int i = arraylist.size() - 1; i >= 0; i--)
            {
                OverlayLayer overlaylayer = (OverlayLayer)arraylist.get(i);
                boolean flag;
                if (overlaylayer.animatingCount > 0)
                {
                    flag = true;
                } else
                {
                    flag = false;
                }
                // Every layer is decremented, but only a layer that was above zero and has just
                // reached zero walks its items; for example, 1 to 0 does, while 0 to -1 does not.
                int j = overlaylayer.animatingCount - 1;
                overlaylayer.animatingCount = j;
                if (flag && j == 0)
                {
                    ArrayList arraylist1 = overlaylayer.items;
                    j = arraylist1.size() - 1;
                    while (j >= 0) 
                    {
                        throw android.support.v4.media.a_2.f(arraylist1, j);
                    }
                }
            }

        }
    }

    @Override
    public final void onPrepare(WindowInsetsAnimationCompat animation)
    {
        ArrayList arraylist = host.entries;
        if ((animation.getTypeMask() & 0x207) != 0)
        {
            // Each layer is counted once per matching animation, so two overlapping animations
            // leave a count of 2 until both end.
            for (int i = arraylist.size() - 1; i >= 0; i--)
            {
                ((OverlayLayer)arraylist.get(i)).animatingCount = ((OverlayLayer)arraylist.get(i)).animatingCount + 1;
            }

        }
    }

    @Override
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insets, List list)
    {
        ArrayList arraylist = host.entries;
        // Edges that no tracked animation moves stay at 1.0, the end value of an interpolated
        // fraction.
        RectF rectf = new RectF(1.0F, 1.0F, 1.0F, 1.0F);
        // The list is walked from last to first, so when two animations move the same edge, the
        // earlier one in the list is written last and wins.
        int i = list.size() - 1;
        do
        {
            if (i < 0)
            {
                break;
            }
            WindowInsetsAnimationCompat animation = (WindowInsetsAnimationCompat)list.get(i);
            Integer integer = (Integer)trackedViews.get(animation);
            if (integer != null)
            {
                int j = integer.intValue();
                float f = animation.getInterpolatedFraction();
                // The bit layout matches onStart: 1 left, 2 top, 4 right, 8 bottom.
                if ((j & 1) != 0)
                {
                    rectf.left = f;
                }
                if ((j & 2) != 0)
                {
                    rectf.top = f;
                }
                if ((j & 4) != 0)
                {
                    rectf.right = f;
                }
                if ((j & 8) != 0)
                {
                    rectf.bottom = f;
                }
            }
            i--;
        } while (true);
        Insets.subtract(insets.getInsets(519), insets.getInsets(64));
        for (i = arraylist.size() - 1; i >= 0; i--)
        {
            ArrayList arraylist1 = ((OverlayLayer)arraylist.get(i)).items;
            int j = arraylist1.size() - 1;
            while (j >= 0) 
            {
                throw android.support.v4.media.a_2.f(arraylist1, j);
            }
        }
        return insets;
    }

    @Override
    public final WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds)
    {
        // Records as a bitmask which edges differ between the upper and lower bounds; for example,
        // upper (0,0,0,300) and lower (0,0,0,0) give 8, bottom only. The bounds are returned
        // unchanged.
        if ((animation.getTypeMask() & 0x207) != 0)
        {
            Insets insets = bounds.getUpperBound();
            Insets insets1 = bounds.getLowerBound();
            int i;
            if (insets.left != insets1.left)
            {
                i = 1;
            } else
            {
                i = 0;
            }
            int j = i;
            if (insets.top != insets1.top)
            {
                j = i | 2;
            }
            i = j;
            if (insets.right != insets1.right)
            {
                i = j | 4;
            }
            j = i;
            if (insets.bottom != insets1.bottom)
            {
                j = i | 8;
            }
            trackedViews.put(animation, Integer.valueOf(j));
        }
        return bounds;
    }
}
