/*
 * Helper view that OverlayHost inserts into its root ViewGroup and registers its insets callbacks
 * on. On a configuration change it re-reads the root's background color by the same rule as the
 * host constructor: the ColorDrawable's color, or 0. Only when that color differs from
 * host.backgroundColor does it store the new value and walk each layer's items.
 */
package app.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public final class OverlayView extends View
{
    public final OverlayHost host;
    public final ViewGroup root;

    public OverlayView(OverlayHost overlayhost, Context context, ViewGroup viewgroup)
    {
        super(context);
        host = overlayhost;
        root = viewgroup;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        OverlayHost overlayhost = host;
        ArrayList arraylist = overlayhost.entries;
        Drawable drawable = root.getBackground();
        int i;
        if (drawable instanceof ColorDrawable)
        {
            i = ((ColorDrawable)drawable).getColor();
        } else
        {
            i = 0;
        }
        // Comparing first means a configuration change that keeps the same color does nothing.
        if (overlayhost.backgroundColor != i)
        {
            overlayhost.backgroundColor = i;
            for (i = arraylist.size() - 1; i >= 0; i--)
            {
                ArrayList arraylist1 = ((OverlayLayer)arraylist.get(i)).items;
                int j = arraylist1.size() - 1;
                while (j >= 0) 
                {
                    throw android.support.v4.media.a_2.f(arraylist1, j);
                }
            }

        }
    }
}
