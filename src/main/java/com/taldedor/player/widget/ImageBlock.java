/*
 * Lays out a picture above text: performLayout scales the decoded bitmap into dest, then flows the
 * source's sentence below it; render and getElementAt handle the picture before the glyphs.
 */
package com.taldedor.player.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.reader.HeaderSearchIndex;

/**
 * A picture of a story book (AvaStory): the image fills the page width (at most the page height,
 * aspect kept), with the block's caption text below it.
 */
public class ImageBlock extends ContentBlock implements BookBlock {
    public HeaderSearchIndex source;
    public byte[] imageData;
    private Bitmap bitmap;
    private final RectF dest = new RectF();

    @Override
    public void generateGlyphs() {
        if (source != null && source.index != null)
            layoutSentence(source.index);
    }

    @Override
    public int getDirection() {
        return source.direction;
    }

    @Override
    public boolean getJustification() {
        return source.enabled;
    }

    @Override
    public int getPadding() {
        return TextRenderer.getPadding();
    }

    @Override
    public void performLayout(int w, int h, int pos, float top, int align, boolean justify, Paint paint) {
        this.paint = paint;
        setGlyphPosition(pos);
        setTop(top);
        float imageHeight = 0;
        // Without imageData the bitmap is not decoded again, so one from an earlier layout stays
        // in use.
        if (imageData != null)
            bitmap = BookImageBlock.decodeSampledBitmapFromResource(imageData, w, h);
        if (bitmap != null && bitmap.getWidth() > 0) {
            // Fit width, then cap at h: w 1080 with a 540x900 bitmap gives scale 2, height 1800;
            // with h 1500 the scale falls to about 1.67, giving a 900-wide picture centred at left
            // 90.
            float scale = (float) w / bitmap.getWidth();
            if (h > 0 && bitmap.getHeight() * scale > h)
                scale = (float) h / bitmap.getHeight();
            float width = bitmap.getWidth() * scale;
            imageHeight = bitmap.getHeight() * scale;
            dest.set((w - width) / 2, top, (w + width) / 2, top + imageHeight);
            // The padding separates the picture from the text; another padding is added after the
            // text.
            imageHeight += getPadding();
        }
        float textHeight = generateText(w, top + imageHeight, align, justify);
        setHeight(imageHeight + textHeight + getPadding());
    }

    @Override
    public void render(Canvas canvas) {
        if (bitmap != null && paint != null)
            canvas.drawBitmap(bitmap, null, dest, paint);
        super.render(canvas);
    }

    @Override
    public BookBlock getElementAt(float x, float y) {
        // A point on the picture returns the block itself, before any glyph is searched.
        if (bitmap != null && dest.contains(x, y))
            return this;
        return super.getElementAt(x, y);
    }
}
