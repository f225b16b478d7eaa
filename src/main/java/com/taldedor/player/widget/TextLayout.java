/*
 * Holds the glyph runs of one piece of laid-out text within a fixed width and gives them out as
 * one flat glyph list.
 */
package com.taldedor.player.widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TextLayout {
    public final ArrayList runs = new ArrayList();
    public final float width;
    public float scale = -1;
    public float offset;
    public String fontName;
    public ArrayList lines;
    public boolean hasBreak;
    public ArrayList flattenedGlyphs;

    public TextLayout(int maxWidth) {
        this.width = maxWidth;
        this.offset = 0;
    }

    /**
     * Builds the flat list once and returns that cached copy afterwards, so runs added after the
     * first call are not reflected.
     */
    public final List flattenGlyphs() {
        if (this.flattenedGlyphs == null) {
            this.flattenedGlyphs = new ArrayList();
            Iterator it = this.runs.iterator();
            while (it.hasNext()) {
                Iterator it2 = ((GlyphRun) it.next()).glyphs.iterator();
                while (it2.hasNext()) {
                    this.flattenedGlyphs.add((GlyphInfo) it2.next());
                }
            }
        }

        return this.flattenedGlyphs;
    }

    public final float getFirstGlyphOffset() {
        // Needs at least one run with at least one glyph; an empty layout throws
        // IndexOutOfBoundsException.
        return ((GlyphInfo) ((GlyphRun) this.runs.get(0)).glyphs.get(0)).top;
    }
}
