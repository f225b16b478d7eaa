/*
 * A sequence of glyphs with lazily built display text and a summed width.
 */
package com.taldedor.player.widget;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;

public final class GlyphRun {
    public String text = null;
    public int cachedWidth = -1;

    public final ArrayList glyphs = new ArrayList();

    public final String getText() {
        // Cached after the first call, so changes to glyphs stay unseen until text is set back to
        // null.
        if (text == null) {
            text = "";
            Iterator it = glyphs.iterator();
            while (it.hasNext())
                text += ((GlyphInfo) it.next()).getDisplayChar();
        }

        return text;
    }

    public final int measureWidth(Paint paint) {
        int lWidth = 0;

        Iterator it = glyphs.iterator();
        while (it.hasNext()) {
            String c = ((GlyphInfo) it.next()).getChar().toString();
            // Each += truncates to int, so three glyphs 5.6 wide give 5, then 10, then 15.
            lWidth += paint.measureText(c);
        }

        return lWidth;
    }
}
