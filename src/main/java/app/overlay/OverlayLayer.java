/*
 * Holds one layer registered with an OverlayHost. animatingCount counts insets animations in
 * progress and is kept by OverlayTransitionListener; items is the per-layer list the host's
 * callbacks walk. The constructor accepts only an empty list and adds the layer to host.entries
 * unless it is already present.
 */
package app.overlay;

import java.util.ArrayList;

public final class OverlayLayer
{
    public int animatingCount;
    public boolean changed;
    public final OverlayHost host;
    public final ArrayList items;

    public OverlayLayer(OverlayHost overlayhost, ArrayList arraylist)
    {
        items = new ArrayList();
        // Non-empty item lists are rejected.
        if (arraylist.size() > 0)
        {
            throw android.support.v4.media.a_2.f(arraylist, 0);
        }
        if (arraylist.size() > 0)
        {
            throw android.support.v4.media.a_2.f(arraylist, 0);
        }

        arraylist = overlayhost.entries;
        if (!arraylist.contains(this))
        {
            arraylist.add(this);
            int i = items.size() - 1;
            if (i >= 0)
            {
                throw android.support.v4.media.a_2.f(items, i);
            }
            i = items.size() - 1;
            if (i >= 0)
            {
                throw android.support.v4.media.a_2.f(items, i);
            }

        }
        host = overlayhost;
    }
}
