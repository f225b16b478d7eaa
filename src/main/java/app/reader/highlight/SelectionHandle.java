/*
 * Positions a square touch target for one end of a text selection next to its glyph, in scaled
 * coordinates. The bounds are computed once and cached, so later calls ignore a changed scale.
 */
package app.reader.highlight;

import android.graphics.RectF;

import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.widget.GlyphInfo;

public final class SelectionHandle {
    /**
     * Side length in pixels of every handle, converted from 35 dp.
     */
    public static final int HANDLE_SIZE = AppUtils.dpToPxDefault(35);

    public final GlyphInfo geometry;
    public final int        type;
    public final boolean    isRtl;
    public RectF            bounds;

    public SelectionHandle(int type, GlyphInfo geometry, boolean isRtl) {
        this.type = type;
        this.geometry = geometry;
        this.isRtl = isRtl;
    }

    public final RectF getHandleBounds(float scale) {
        if (bounds == null) {
            GlyphInfo g = geometry;
            int w = HANDLE_SIZE;
            int h = HANDLE_SIZE;
            float x;
            float y;

            boolean rtl = isRtl;

            // Types 1 and 3 sit above the glyph, the others below it
            if (type == 1 ||
                    type == 3) {
                // Integer w / 2 centres the box on the glyph edge: for a size of 105, scale 2 and
                // right edge 100, x = 200 - 52 = 148.
                x = g.right * scale - w / 2;
                if (rtl) {
                    x = g.left * scale - w / 2;
                }

                // The box ends 0.1 of its size below the glyph top.
                y = g.top * scale - HANDLE_SIZE * 0.9f;

            } else {
                x = geometry.left * scale - w / 2;
                if(rtl) {
                    x = g.right * scale - w / 2;
                }

                // Type 4 overlaps the glyph bottom by 0.1 of the size; other types start 0.1 of
                // the size below it.
                if (type == 4) {
                    y = g.bottom * scale - h * 0.1f;
                } else {
                    y = g.bottom * scale - h * -0.1f;
                }
            }

            bounds = new RectF(x, y, x + w, y + h);
        }
        return bounds;
    }

}
