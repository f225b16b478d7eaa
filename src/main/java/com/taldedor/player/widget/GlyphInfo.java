/*
 * One laid-out character, stored as its position in a TextIndex's key string together with its
 * bounding box, font, run and bidi level.
 */
package com.taldedor.player.widget;

import app.reader.TextIndex;

import arabic.ArabicShaper;

import com.artifex.mupdf.fitz.Font;

public final class GlyphInfo implements BookBlock {
    public final TextIndex source;
    public final int index;
    public GlyphRun run;
    public Font font;
    public float offsetX;
    public float offsetY;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public boolean hyphenated;
    public int bidiLevel;

    public GlyphInfo(TextIndex flow, int index) {
        source = flow;
        this.index = index;
    }

    /**
     * Euclidean distance from the box centre: a box 0..6 wide and 0..8 tall has its centre at (3,
     * 4), which lies 5 from (0, 0).
     */
    public final float distanceTo(float x, float y) {
        float rx = (left + right) / 2;
        float ry = (top + bottom) / 2;

        return (float) Math.sqrt(Math.pow(rx - x, 2) + Math.pow(ry - y, 2));
    }

    public final Character getChar() {
        return source.key.charAt(index);
    }

    public final Character getDisplayChar() {
        Character orig = source.key.charAt(index);
        // Only mirrored characters at bidi level 1 are swapped, and only when the mirror map has
        // an entry; otherwise the stored character is returned.
        if (bidiLevel == 1 && Character.isMirrored(orig)) {
            ArabicShaper.initMirrors();
            Character mirror = (Character) ArabicShaper.mirrors.get(orig);
            if (mirror != null)
                return mirror;
        }

        return orig;
    }

    public final float getHeight() {
        return bottom - top;
    }
}
