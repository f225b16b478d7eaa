/*
 * Lays out a reading page from the content entries in AppSettings.preferences and draws it onto a
 * Canvas. layout turns each entry into a ContentBlock, stacking the blocks vertically and
 * collecting their glyphs into one list whose indices run across the whole page. drawVisible,
 * getContentHeight, collectGlyphs and readText all read that result, so layout must run first.
 * Paints are built lazily by initPaints from the current settings, and the constructor gathers
 * each entry's TextIndex into runs for collectGlyphs to map onto glyphs.
 */
package com.taldedor.player.widget;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;

import app.reader.ContentType2;
import app.reader.HeaderSearchIndex;
import app.reader.MultiSearchIndex;
import app.reader.SearchEngine;
import app.reader.SingleSearchIndex;
import app.reader.TextIndex;
import app.reader.ViewHint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class TextRenderer {
    public static int padding = -1;
    /**
     * Computed once at class load through getPadding, so it is twice the 10 dp padding in pixels
     * and also sets the cached padding value.
     */
    public static final int DOUBLE_SPACING = getPadding() * 2;
    /** Pages are drawn through a cached bitmap until a bitmap can't be had (out of memory). */
    public static boolean useBitmapCache = true;
    /** Pages taller than this are drawn directly instead of through a cached bitmap. */
    public static final int maxBitmapHeight = 8192;
    public static final androidx.constraintlayout.widget.PageBitmapCache CONSTRAINTS = new androidx.constraintlayout.widget.PageBitmapCache();

    public final AppSettings settings;
    public final int orientation;
    public final ContentType2 mode;
    public final ArrayList<GlyphInfo> glyphs;
    /**
     * TextIndex entries in document order; each holds a startIndex into glyphs plus its matches.
     */
    public final ArrayList<TextIndex> runs;
    /**
     * laidOut stays true after a successful layout, so later layout calls do nothing until it is
     * cleared.
     */
    public boolean laidOut, nightMode;
    public TextIndex lastRun;
    public int lastWidth = -1;
    public String fontPath = "";
    public ArrayList blocks;

    public Paint textPaint, boldPaint, titlePaint, filterPaint;
    public TextRenderer(AppSettings appSettings, ContentType2 contentType, int i) {
        this.settings = appSettings;
        this.mode = contentType;
        this.orientation = i;
        this.laidOut = false;
        this.glyphs = new ArrayList<>();
        this.runs = new ArrayList<>();

        int now = 0;
        // Walks the entries in order, taking one TextIndex from each single or header entry and
        // every TextIndex from each multi entry.
        Iterator it = Collections.unmodifiableList((ArrayList) settings.preferences).iterator();
        while (it.hasNext()) {
            SearchEngine searchIndex = (SearchEngine) it.next();
            if (searchIndex instanceof SingleSearchIndex) {
                this.runs.add(((SingleSearchIndex) searchIndex).index);
            }
            if (searchIndex instanceof HeaderSearchIndex) {
                this.runs.add(((HeaderSearchIndex) searchIndex).index);
            }
            if (searchIndex instanceof MultiSearchIndex) {
                Iterator it2 = Collections.unmodifiableList(((MultiSearchIndex) searchIndex).indexes).iterator();
                while (it2.hasNext()) {
                    TextIndex textIndex = (TextIndex) it2.next();
                    // a trailing paragraph holding a single one-character sentence is skipped
                    if (Collections.unmodifiableList((ArrayList) this.settings.preferences).size() - 1 == now && Collections.unmodifiableList(((MultiSearchIndex) searchIndex).indexes).size() == 1 && ((TextIndex) Collections.unmodifiableList(((MultiSearchIndex) searchIndex).indexes).get(0)).key.matches(".")) {
                        break;
                    }
                    this.runs.add(textIndex);
                }
            }
            // now counts every entry, so it can be compared with the last index of the whole list.
            now++;
        }
    }

    public static int getPadding() {
        if (padding == -1) {
            // Converted from 10 dp only on first use and then kept, since -1 marks it as not yet
            // computed.
            padding = AppUtils.dpToPxDefault(10);
        }

        return padding;
    }

    public final void drawVisible(Canvas canvas) {
        int top = canvas.getClipBounds().top;
        int bottom = canvas.getClipBounds().bottom;
        Iterator it = this.blocks.iterator();
        while (it.hasNext()) {
            ContentBlock block = (ContentBlock) it.next();
            // A block is drawn only when its vertical span touches the clip; e.g. a block at top
            // 900 with height 200 is skipped for a clip of 0 to 800.
            if (block.getTop() + block.getHeight() >= top && block.getTop() <= bottom) {
                block.render(canvas);
            }
        }
    }

    public final ArrayList collectGlyphs() {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.runs.iterator();
        while (it.hasNext()) {
            TextIndex textIndex = (TextIndex) it.next();
            Iterator it2 = Collections.unmodifiableList(textIndex.matches).iterator();
            while (it2.hasNext()) {
                ViewHint viewHint = (ViewHint) it2.next();
                // A hint's level counts from 1 within its index, so startIndex 40 and level 3
                // select glyph 42; glyphs must already be filled by layout.
                viewHint.view = (GlyphInfo) glyphs.get((textIndex.startIndex + viewHint.level) - 1);
                arrayList.add(viewHint);
            }
        }
        return arrayList;
    }

    public final float getContentHeight() {
        Iterator it = this.blocks.iterator();
        float f = 0.0f;
        while (it.hasNext()) {
            ContentBlock block = (ContentBlock) it.next();
            // Only the last block counts, so the result is that block's bottom, e.g. top 1200 plus
            // height 300 gives 1500.
            f = block.getHeight() + block.getTop();
        }

        // -1 means laidOut is false, as when layout found no entries.
        if (this.laidOut) {
            return f;
        }
        return -1;
    }

    public final String readText(int start, int end) {
        StringBuilder sb = new StringBuilder();
        // Both ends are inclusive glyph indices: 5 to 7 gives three characters, and a start past
        // the end gives an empty string.
        while (start <= end) {
            GlyphInfo glyphInfo = (GlyphInfo) this.glyphs.get(start);
            // Each glyph maps back to one character of its source text through its index.
            sb.append(Character.valueOf(glyphInfo.source.text.charAt(glyphInfo.index)));
            start++;
        }
        return sb.toString();
    }

    public final void initPaints() {
        this.nightMode = AppSettings.getInstance().isNightMode();
        AppSettings appSettings = AppSettings.getInstance();

        this.fontPath = appSettings.getFontFamily();

        if (this.textPaint == null) {
            this.textPaint = new Paint();
        }

        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(appSettings.getReadingBackground());
        this.textPaint.setTextSize((float) appSettings.getFontSize());

        if (this.boldPaint == null) {
            this.boldPaint = new Paint();
        }

        this.boldPaint.setFakeBoldText(true);
        this.boldPaint.setAntiAlias(true);
        this.boldPaint.setColor(appSettings.getReadingBackground());
        // Bold text is 1.3 times the font size cut to a whole number, e.g. 15 gives 19.5 and then
        // 19.
        this.boldPaint.setTextSize((float) ((int) (((float) appSettings.getFontSize()) * 1.3f)));

        if (this.titlePaint == null) {
            this.titlePaint = new Paint();
        }

        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setColor(appSettings.getReadingBackground());
        this.titlePaint.setTextSize((float) appSettings.getFontSize());
        // If the font asset cannot be loaded, the error is ignored and the paints keep their
        // current typeface.
        try {
            this.textPaint.setTypeface(Typeface.createFromAsset(PlayerApp.context.getAssets(), this.fontPath));
            this.boldPaint.setTypeface(Typeface.createFromAsset(PlayerApp.context.getAssets(), this.fontPath));
            this.titlePaint.setTypeface(Typeface.createFromAsset(PlayerApp.context.getAssets(), this.fontPath));
        } catch (Exception e) {
        }

        // A new filter paint is made on every call, so leaving night mode drops the colour filter.
        this.filterPaint = new Paint();
        if (this.nightMode) {
            // Each colour channel is scaled by -1 and offset by 255, giving 255 minus the channel,
            // so colours invert while alpha stays as it is.
            this.filterPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f})));
        }
    }

    public final void layout(int width, int height) {
        // Runs only while laidOut is false and only for a positive width; that width is kept in
        // lastWidth.
        if (!this.laidOut && width > 0) {
            this.lastWidth = width;
            this.glyphs.clear();
            this.blocks = new ArrayList();
            // Blocks start below twice the padding, and each block's height is added so that the
            // next block sits under it.
            float offset = (float)(getPadding() * 2);
            AppSettings appSettings = this.settings;
            if (Collections.unmodifiableList((ArrayList) appSettings.preferences).size() > 0) {
                ContentBlock block;
                int i = 0;
                Iterator it = Collections.unmodifiableList((ArrayList) appSettings.preferences).iterator();
                while (it.hasNext()) {
                    SearchEngine searchIndex = (SearchEngine) it.next();
                    block = null;
                    if (searchIndex instanceof SingleSearchIndex) {
                        SearchEngine singleSearchIndex = (SingleSearchIndex) searchIndex;
                        SentenceLayout sentenceLayout = new SentenceLayout(0);
                        block = sentenceLayout;
                        sentenceLayout.source = singleSearchIndex;
                        if (this.boldPaint == null) {
                            initPaints();
                        }
                        // glyphs.size() is passed as the block's first glyph index, so glyph
                        // numbers continue across blocks.
                        block.performLayout(width, height, this.glyphs.size(), offset, singleSearchIndex.direction, singleSearchIndex.enabled, this.boldPaint);
                    }
                    if (searchIndex instanceof MultiSearchIndex) {
                        MultiSearchIndex multiSearchIndex = (MultiSearchIndex) searchIndex;
                        SentenceLayout sentenceLayout = new SentenceLayout(1);
                        block = sentenceLayout;
                        sentenceLayout.source = multiSearchIndex;
                        // A trailing multi entry holding only one single-character index ends
                        // layout without making a block for it.
                        if (Collections.unmodifiableList((ArrayList) appSettings.preferences).size() - 1 == i && Collections.unmodifiableList(multiSearchIndex.indexes).size() == 1 && ((TextIndex) Collections.unmodifiableList(multiSearchIndex.indexes).get(0)).key.matches(".")) {
                            break;
                        }
                        if (this.textPaint == null) {
                            initPaints();
                        }
                        block.performLayout(width, height, this.glyphs.size(), offset, multiSearchIndex.direction, multiSearchIndex.enabled, this.textPaint);
                    }
                    if (searchIndex instanceof HeaderSearchIndex) {
                        // In AvaStory mode the header's raw image bytes go into an ImageBlock;
                        // other modes build a BookImageBlock from the entry.
                        if (this.mode == ContentType2.AvaStory) {
                            HeaderSearchIndex headerSearchIndex = (HeaderSearchIndex) searchIndex;
                            ImageBlock imageBlock = new ImageBlock();
                            block = imageBlock;
                            imageBlock.source = headerSearchIndex;
                            imageBlock.imageData = (byte[]) headerSearchIndex.fragment.instance;
                        } else {
                            block = new BookImageBlock((HeaderSearchIndex) searchIndex);
                        }
                        if (this.titlePaint == null) {
                            initPaints();
                        }
                        block.performLayout(width, height, this.glyphs.size(), offset, block.getDirection(), block.getJustification(), this.titlePaint);
                    }
                    // Entries of other types leave block null and add nothing; i counts only the
                    // blocks that were added.
                    if (block != null) {
                        offset += block.getHeight();
                        this.glyphs.addAll(block.getGlyphs());
                        this.blocks.add(block);
                        i++;
                    }
                }
                // laidOut is set only when there was at least one entry, so an empty list leaves
                // the renderer free to lay out again.
                this.laidOut = true;
            }
        }
    }
}
