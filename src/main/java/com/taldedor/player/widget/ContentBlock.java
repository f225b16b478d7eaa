package com.taldedor.player.widget;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.reader.TextIndex;

import java.util.ArrayList;

/**
 * One block of a text page (a paragraph, or an image with its caption), stacked by TextRenderer.
 * generateGlyphs adds the block's sentences through layoutSentence; generateText then breaks the
 * glyphs into lines of the page width (right to left unless the direction is -2, justified when
 * asked) and gives every glyph its box. Glyph numbers continue across blocks from the position
 * set by setGlyphPosition, which is what the sentences' startIndex and endIndex (exclusive) count.
 */
public abstract class ContentBlock {
    /** The direction value of left-to-right blocks; every other value lays out right to left. */
    public static final int LTR = -2;

    public Paint paint;
    private float top;
    private float height;
    private int glyphPosition;
    private final ArrayList glyphs = new ArrayList();
    private final ArrayList lines = new ArrayList();

    public abstract void generateGlyphs();

    public abstract int getDirection();

    public abstract boolean getJustification();

    public abstract int getPadding();

    /** Lays the block out at top within width w; the block's height follows its lines. */
    public void performLayout(int w, int h, int pos, float top, int align, boolean justify, Paint paint) {
        this.paint = paint;
        setGlyphPosition(pos);
        setTop(top);
        float textHeight = generateText(w, top, align, justify);
        setHeight(textHeight + getPadding());
    }

    /** Adds one glyph per character of the sentence's shaped text. */
    public final void layoutSentence(TextIndex sentence) {
        sentence.startIndex = glyphPosition + glyphs.size();
        String key = sentence.key;
        for (int i = 0; i < key.length(); i++)
            glyphs.add(new GlyphInfo(sentence, i));
        sentence.endIndex = glyphPosition + glyphs.size();
    }

    /**
     * Builds the glyphs and breaks them into lines starting at top; returns the height of the
     * text. Lines break at spaces where they can and at newlines always.
     */
    public final float generateText(int w, float top, int align, boolean justify) {
        glyphs.clear();
        lines.clear();
        generateGlyphs();
        if (glyphs.isEmpty() || paint == null)
            return 0;

        int padding = getPadding();
        float maxWidth = Math.max(1, w - padding * 2);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float glyphHeight = metrics.descent - metrics.ascent;
        float lineHeight = glyphHeight * 1.7f;
        boolean rtl = align != LTR;

        float[] widths = new float[glyphs.size()];
        for (int i = 0; i < widths.length; i++)
            widths[i] = paint.measureText(String.valueOf(((GlyphInfo) glyphs.get(i)).getChar()));

        float y = top;
        int start = 0;
        while (start < glyphs.size()) {
            // find the end of this line
            int end = start;
            int lastSpace = -1;
            float lineWidth = 0;
            boolean forced = false;
            while (end < glyphs.size()) {
                char c = ((GlyphInfo) glyphs.get(end)).getChar();
                if (c == '\n') {
                    forced = true;
                    break;
                }
                if (lineWidth + widths[end] > maxWidth && end > start) {
                    if (lastSpace > start)
                        end = lastSpace + 1;
                    break;
                }
                if (c == ' ')
                    lastSpace = end;
                lineWidth += widths[end];
                end++;
            }
            boolean lastLine = forced || end >= glyphs.size();
            placeLine(start, end, widths, y, glyphHeight, metrics, maxWidth, padding, w, rtl, justify && !lastLine);
            y += lineHeight;
            start = forced ? end + 1 : end;
            if (forced) {
                // the newline glyph keeps a box at the end of its line
                GlyphInfo newline = (GlyphInfo) glyphs.get(end);
                float x = rtl ? padding : w - padding;
                newline.left = newline.right = x;
                newline.top = y - lineHeight;
                newline.bottom = newline.top + glyphHeight;
                newline.offsetX = x;
                newline.offsetY = newline.top - metrics.ascent;
            }
        }
        return y - top;
    }

    private void placeLine(int start, int end, float[] widths, float y, float glyphHeight, Paint.FontMetrics metrics,
                           float maxWidth, int padding, int w, boolean rtl, boolean justify) {
        if (end <= start)
            return;
        float used = 0;
        int spaces = 0;
        // trailing spaces take no room at the line end
        int last = end;
        while (last > start && ((GlyphInfo) glyphs.get(last - 1)).getChar() == ' ')
            last--;
        for (int i = start; i < last; i++) {
            used += widths[i];
            if (((GlyphInfo) glyphs.get(i)).getChar() == ' ')
                spaces++;
        }
        float extra = justify && spaces > 0 ? (maxWidth - used) / spaces : 0;
        float x = rtl ? w - padding : padding;
        TextLayout line = new TextLayout((int) maxWidth);
        GlyphRun run = new GlyphRun();
        float baseline = y - metrics.ascent;
        for (int i = start; i < end; i++) {
            GlyphInfo glyph = (GlyphInfo) glyphs.get(i);
            float width = widths[i];
            if (glyph.getChar() == ' ' && i < last)
                width += extra;
            else if (i >= last)
                width = 0;
            if (rtl) {
                glyph.right = x;
                glyph.left = x - width;
                x -= width;
                glyph.bidiLevel = 1;
            } else {
                glyph.left = x;
                glyph.right = x + width;
                x += width;
                glyph.bidiLevel = 0;
            }
            glyph.top = y;
            glyph.bottom = y + glyphHeight;
            glyph.offsetX = glyph.left;
            glyph.offsetY = baseline;
            glyph.run = run;
            run.glyphs.add(glyph);
        }
        line.runs.add(run);
        lines.add(line);
    }

    /** Draws every glyph of the block at its place. */
    public void render(Canvas canvas) {
        if (paint == null)
            return;
        for (Object item : glyphs) {
            GlyphInfo glyph = (GlyphInfo) item;
            char c = glyph.getDisplayChar();
            if (c == '\n' || c == ' ')
                continue;
            canvas.drawText(String.valueOf(c), glyph.offsetX, glyph.offsetY, paint);
        }
    }

    /** The glyph at the point, or the nearest glyph of the line the point is on; null if none. */
    public BookBlock getElementAt(float x, float y) {
        GlyphInfo nearest = null;
        float best = Float.MAX_VALUE;
        for (Object item : glyphs) {
            GlyphInfo glyph = (GlyphInfo) item;
            if (y < glyph.top || y > glyph.bottom + glyph.getHeight() * 0.7f)
                continue;
            if (x >= glyph.left && x <= glyph.right)
                return glyph;
            float distance = glyph.distanceTo(x, y);
            if (distance < best) {
                best = distance;
                nearest = glyph;
            }
        }
        return nearest;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setGlyphPosition(int position) {
        this.glyphPosition = position;
    }

    public ArrayList getGlyphs() {
        return glyphs;
    }

    public ArrayList<TextLayout> getLines() {
        return lines;
    }
}
