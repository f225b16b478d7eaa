/*
 * Draws one page of laid-out book text and lets the reader select a range of it. setPage hands in
 * a TextRenderer whose glyph list backs the selection handles and most drawing layers. onMeasure
 * lays that renderer out again whenever the width or font settings change. onDraw then paints note
 * underlines, highlights, the selection, the last-run box, search matches, the text (through a
 * shared bitmap cache when it can) and footnote and note icons, in that order, so later layers
 * cover earlier ones. onTouchEvent offers each event to the gesture detector first, then drags
 * selection handles in mode 3 and, on release, opens an action menu over the selected glyphs.
 */
package com.taldedor.book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.SearchActivity;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.ui.ReaderGestureListener;
import com.taldedor.player.widget.ActionMenu;
import com.taldedor.player.widget.BookBlock;
import com.taldedor.player.widget.ContentBlock;
import com.taldedor.player.widget.GlyphInfo;
import com.taldedor.player.widget.GlyphRun;
import com.taldedor.player.widget.TextLayout;
import com.taldedor.player.widget.TextRenderer;

import app.reader.highlight.ClearOnDismissListener;
import app.reader.highlight.SelectionHandles;
import app.reader.highlight.SelectionRange;
import app.reader.highlight.ToolbarClickListener;

import app.reader.BookContent;
import app.reader.HeaderSearchIndex;
import app.reader.MultiSearchIndex;
import app.reader.SearchEngine;
import app.reader.SingleSearchIndex;
import app.reader.TextIndex;
import app.reader.ViewHint;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaldeDorView extends View
{
    public AvaaActivity activity;
    /**
     * Null until setPage. While it is null, onDraw returns at once, onMeasure skips layout and
     * onTouchEvent returns false after the gesture detector; getTouchedElement needs it set.
     */
    public TextRenderer page;

    /**
     * Created on the first draw that has search results and kept afterwards; currentSearchPaint
     * marks the match at SearchActivity.selectedIndex and searchPaint all the others.
     */
    public Paint searchPaint;
    public Paint currentSearchPaint;

    public int mode; // 1=init, 2=selectionBegin, 3=selectionDrag

    public String query;

    /**
     * Width taken from the last onMeasure spec; it is both the layout width handed to the renderer
     * and the measured width of the view.
     */
    public int measuredWidth;

    /**
     * Position of the latest touch that the gesture detector did not consume, written by
     * onTouchEvent and read by getTouchedElement and the handle hit test.
     */
    public PointF touchPoint;
    /**
     * Rebuilt by setPage over each new page's glyph list; its startIndex and endIndex index into
     * that list.
     */
    public SelectionHandles selection;

    public GestureDetector gestureDetector;

    public ActionMenu actionMenu;

    public TaldeDorView(Context context)
    {
        super(context);
    }

    public TaldeDorView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        touchPoint = new PointF();
        // Each event goes to this detector before any selection logic; a true result ends
        // onTouchEvent early without updating touchPoint.
        gestureDetector = new GestureDetector(getContext(), new ReaderGestureListener(this, 1));
        init(context);
    }

    public TaldeDorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        touchPoint = new PointF();
        gestureDetector = new GestureDetector(getContext(), new ReaderGestureListener(this, 1));
        init(context);
	}

    public final void init(Context context)
    {
        // The cast throws ClassCastException unless the view is created from an AvaaActivity
        // context.
        activity = (AvaaActivity)context;
        // An empty handle set keeps selection non-null before the first page arrives, so
        // resetSelection and onDraw can use it.
        selection = new SelectionHandles(new ArrayList<>(), false);
	}

	public final void setPage(TextRenderer p)
	{
		// A null page is stored but the method returns early, leaving the old selection and mode
		// in place.
		page = p;
        if (page == null)
            return;

        // A fresh handle set over the new glyphs drops any selection from the previous page, and
        // mode 1 keeps onDraw from drawing it.
        selection = new SelectionHandles(p.glyphs, false);
        mode = 1;

        // invalidate repaints; requestLayout makes onMeasure lay out the new renderer and size the
        // view to its content height.
        invalidate();
        requestLayout();
    }

    // 1=init, 2=selectionBegin, 3=selectionDrag
    public final void resetSelection()
    {
        // Collapsing both ends to 0 and returning to mode 1 hides the selection, because onDraw
        // only draws it in modes 2 and 3.
        selection.startIndex = 0;
        selection.endIndex = 0;
        mode = 1;
        invalidate();
    }

    /**
     * Finds the first content block whose vertical span, top to top plus height inclusive,
     * contains the touch y and asks that block for the element at the point; a y on the border of
     * two blocks goes to the earlier one in the list. Returns null when no block spans the point
     * or the page has no block list.
     */
    public final BookBlock getTouchedElement()
    {
        if(touchPoint == null)
            return null;

        float x = touchPoint.x;
        float y = touchPoint.y;
        ArrayList<ContentBlock> blocks = page.blocks;
        if (blocks != null)
        {
            for (ContentBlock block : blocks)
            {
                float top = block.getTop();
                float bottom = block.getHeight() + top;
                if (y >= top && y <= bottom)
                    return block.getElementAt(x, y);
            }
        }

        return null;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        if(page == null)
            return;

        // The night-mode background is filled first so every later layer sits on top of it.
        canvas.drawColor(AppSettings.getInstance().getNightModeBackground());
        int start;

        if (page != null)
        {
            // Draws bottom of notes
            Paint paint = new Paint();
            // Adding 0x64000000 raises the alpha byte with 32-bit wraparound: for an opaque color
            // with alpha 0xFF the sum gives alpha 0x63, about 39% opacity, while RGB stays the
            // same. The other translucent paints below use the same addition.
            paint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.Black) + 0x64000000);
            paint.setStrokeWidth(3);

            final int annotationTopPadding = AppUtils.dpToPxDefault(2);
            ArrayList<GlyphInfo> glyphs = page.glyphs;
            // Notes are fetched per page orientation from the book content stored as the renderer
            // settings' context.
            List<Annotate> notes = ((BookContent)page.settings.context).getNotes(page.orientation);

            for (Annotate ann : notes)
            {
                // A note is skipped as a whole when either end falls past this page's glyph list,
                // so no partial underline is drawn.
                if (ann.start >= glyphs.size() || ann.end >= glyphs.size())
                    continue;

                // Start and end are both inclusive, so a note from 10 to 12 draws three segments,
                // one under each glyph.
                for (int i = ann.start; i <= ann.end; i++)
                {
                    GlyphInfo glyph = glyphs.get(i);
                    // The underline sits 6 times 2dp, so 12dp, below the glyph bottom; at density
                    // 2 that is 4px times 6, or 24px.
                    final float offset = glyph.bottom + annotationTopPadding * 6;

                    canvas.drawLine(glyph.left, offset, glyph.right, offset, paint);
                }
            }
        }


        // Highlights
        if (page != null) // Highlight Rectangles
        {
            Paint paint = new Paint();
            // Highlights are drawn after the underlines, so their translucent boxes cover the note
            // lines.
            paint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.Magenta) + 0x64000000);

            final int radius = AppUtils.dpToPxDefault(5);
            final int padding = AppUtils.dpToPxDefault(2);
            List<Annotate> hls = ((BookContent)page.settings.context).getHighlights(page.orientation);

            for (Annotate hl : hls)
            {
                ArrayList<GlyphInfo> glyphs = page.glyphs;
                if ((hl.start >= glyphs.size() || (hl.end >= glyphs.size())))
                    continue;

                for (start = hl.start; start <= hl.end; start++)
                {
                    GlyphInfo glyph = glyphs.get(start);

                    // Each glyph gets its own rounded box with 5dp corners, from 2dp above its top
                    // to 12dp below its bottom, the same depth as the note underline.
                    RectF rect = new RectF(glyph.left, glyph.top - padding,
                        glyph.right, glyph.bottom + padding * 6);

                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
            }
        }

        // The selection sits above the highlights and under the text.
        if(mode == 2 || mode == 3)
            selection.drawSelection(canvas, 1f);

        // Draw last run background rect, only when the indexed items cover a range
        if (page != null)
        {
            // hasRange is worked out once per settings object and kept as a Boolean in
            // settings.cachedUserAgent, so later frames read it instead of scanning the index list
            // again.
            boolean hasRange = false;
            AppSettings settings = page.settings;
            if (settings != null)
            {
                // settings.preferences is read as a list of SearchEngine items; any other element
                // type throws ClassCastException at the casts below.
                ArrayList elements = (ArrayList) settings.preferences;
                Boolean cached = (Boolean) settings.cachedUserAgent;
                if (cached != null)
                    hasRange = cached;
                else
                {
                    // FALSE is stored before the scan, so an empty list leaves the cached value at
                    // false.
                    settings.cachedUserAgent = Boolean.FALSE;
                    List items = Collections.unmodifiableList(elements);
                    if (items.size() > 0)
                    {
                        // First item that has a counted index
                        SearchEngine first = null;
                        // Walks forward to the first engine with a counted index: a single or
                        // header engine whose index flags are above 0, or a multi engine with any
                        // sub-index above 0.
                        firstSearch:
                        for (int i = 0; i < items.size(); i++)
                        {
                            SearchEngine item = (SearchEngine) items.get(i);
                            if (item instanceof SingleSearchIndex && ((SingleSearchIndex) item).index.flags > 0
                                || item instanceof HeaderSearchIndex && ((HeaderSearchIndex) item).index.flags > 0)
                            {
                                first = item;
                                break;
                            }

                            if (item instanceof MultiSearchIndex)
                            {
                                List indices = Collections.unmodifiableList(((MultiSearchIndex) item).indexes);
                                for (int k = 0; k < indices.size(); k++)
                                {
                                    if (((TextIndex) indices.get(k)).flags > 0)
                                    {
                                        first = item;
                                        break firstSearch;
                                    }
                                }
                            }
                        }

                        // Last item that has a counted index
                        SearchEngine last = null;
                        // Mirrors the forward scan from the end of the list, checking a multi
                        // engine's sub-indexes from last to first.
                        lastSearch:
                        for (int i = items.size() - 1; i >= 0; i--)
                        {
                            SearchEngine item = (SearchEngine) items.get(i);
                            if (item instanceof SingleSearchIndex && ((SingleSearchIndex) item).index.flags > 0
                                || item instanceof HeaderSearchIndex && ((HeaderSearchIndex) item).index.flags > 0)
                            {
                                last = item;
                                break;
                            }

                            if (item instanceof MultiSearchIndex)
                            {
                                List indices = Collections.unmodifiableList(((MultiSearchIndex) item).indexes);
                                for (int k = indices.size() - 1; k >= 0; k--)
                                {
                                    if (((TextIndex) indices.get(k)).flags > 0)
                                    {
                                        last = item;
                                        break lastSearch;
                                    }
                                }
                            }
                        }

                        // The start is the first engine's index timestamp, or for a multi engine
                        // the timestamp of its sub-index 0 whether or not that one is counted;
                        // with no first engine it stays 0.
                        long rangeStart = first instanceof SingleSearchIndex ? ((SingleSearchIndex) first).index.timestamp : 0L;
                        if (first instanceof HeaderSearchIndex)
                            rangeStart = ((HeaderSearchIndex) first).index.timestamp;
                        if (first instanceof MultiSearchIndex)
                        {
                            List indices = Collections.unmodifiableList(((MultiSearchIndex) first).indexes);
                            if (indices.size() > 0)
                                rangeStart = ((TextIndex) indices.get(0)).timestamp;
                        }

                        // The end is timestamp plus size of the last engine's index, or for a
                        // multi engine of its last sub-index with a positive size. Example: a
                        // first timestamp of 100 and a last index at 400 with size 50 give 100 to
                        // 450, so hasRange is true; when no engine is counted both stay 0 and it
                        // is false.
                        long rangeEnd = 0L;
                        if (last instanceof SingleSearchIndex)
                        {
                            TextIndex index = ((SingleSearchIndex) last).index;
                            rangeEnd = index.timestamp + index.size;
                        }
                        if (last instanceof HeaderSearchIndex)
                        {
                            TextIndex index = ((HeaderSearchIndex) last).index;
                            rangeEnd = index.timestamp + index.size;
                        }
                        if (last instanceof MultiSearchIndex)
                        {
                            List indices = Collections.unmodifiableList(((MultiSearchIndex) last).indexes);
                            for (int k = indices.size() - 1; k >= 0; k--)
                            {
                                TextIndex index = (TextIndex) indices.get(k);
                                if (index.size > 0)
                                {
                                    rangeEnd = index.timestamp + index.size;
                                    break;
                                }
                            }
                        }

                        // Only a range of strictly positive length counts.
                        settings.cachedUserAgent = rangeStart < rangeEnd;
                    }
                    hasRange = (Boolean) settings.cachedUserAgent;
                }
            }

            // The last run is boxed glyph by glyph in the app color; its endIndex is exclusive,
            // unlike the inclusive note and highlight ranges.
            if (hasRange && page.lastRun != null)
            {
                TextIndex fullRun = page.lastRun;

                for (int i = fullRun.startIndex; i < fullRun.endIndex; i++)
                {
                    GlyphInfo glyph = page.glyphs.get(i);

                    Paint paint = new Paint();
                    paint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.app_color) + 0x64000000);

                    final int padding = AppUtils.dpToPxDefault(2);
                    final int radius = AppUtils.dpToPxDefault(5);

                    RectF rect = new RectF(glyph.left, glyph.top - padding,
                        glyph.right, glyph.bottom + padding * 6);

                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
            }
        }

        // Search result highlights
        List<SelectionRange> results = SearchActivity.getResults();
        // Results come from SearchActivity's shared list; a result is drawn here only when its
        // startOffset equals this page's orientation.
        if(page != null && results != null && results.size() != 0)
        {
            final int padding = AppUtils.dpToPxDefault(2);

            if (searchPaint == null)
            {
                searchPaint = new Paint();
                searchPaint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.YellowLight) + 0x64000000);
                currentSearchPaint = new Paint();
                currentSearchPaint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.Orange) + 0x64000000);
            }

            for (int j = 0; j < results.size(); j++)
            {
                SelectionRange range = results.get(j);
                if (range.startOffset == page.orientation)
                {
                    // endOffset picks the run, pageIndex is the glyph offset inside it and
                    // colorIndex the match length. Example: a run starting at glyph 40 with
                    // pageIndex 3 and colorIndex 5 boxes glyphs 43 to 47.
                    TextIndex run = page.runs.get(range.endOffset);
                    int last = run.startIndex + range.pageIndex + range.colorIndex;
                    for (start = run.startIndex + range.pageIndex; start < last; start++)
                    {
                        GlyphInfo glyph = page.glyphs.get(start);

                        RectF rect = new RectF(glyph.left, glyph.top - padding,
                            glyph.right, glyph.bottom + padding * 6);
                        // Match boxes have square corners; the result at
                        // SearchActivity.selectedIndex uses the orange paint.
                        canvas.drawRoundRect(rect, 0, 0, j == SearchActivity.selectedIndex ? currentSearchPaint : searchPaint);
                    }
                }
            }

        }

        // Draw text
		if (page != null)
		{
            TextRenderer renderer = page;
            // Locks the same renderer as onMeasure, so drawing and relayout cannot overlap;
            // nothing is drawn until laidOut is true.
            synchronized (renderer)
            {
                if (renderer.laidOut)
                {
                    // Paints are rebuilt when missing or when night mode has changed since they
                    // were made.
                    if (renderer.filterPaint == null || AppSettings.getInstance().isNightMode() != renderer.nightMode)
                    {
                        renderer.initPaints();
                        TextRenderer.CONSTRAINTS.d(renderer.orientation);
                    }

                    int height = (int) renderer.getContentHeight();
                    // The cached bitmap path runs only while caching is on, b returns null for
                    // this orientation, the width is known and the content height lies strictly
                    // between 0 and maxBitmapHeight.
                    if (TextRenderer.useBitmapCache && TextRenderer.CONSTRAINTS.b(renderer.orientation) == null
                        && renderer.lastWidth > 0 && height > 0 && height < TextRenderer.maxBitmapHeight)
                    {
                        // Keep retrying while the cache can still free memory
                        while (true)
                        {
                            try
                            {
                                // ARGB_8888 needs 4 bytes per pixel, so a 1080 by 3000 page takes
                                // about 13 MB, which is why this allocation can fail.
                                Bitmap bitmap = Bitmap.createBitmap(renderer.lastWidth, height, Bitmap.Config.ARGB_8888);
                                renderer.drawVisible(new Canvas(bitmap));
                                TextRenderer.CONSTRAINTS.c(bitmap, renderer.orientation);
                                break;
                            }
                            catch (OutOfMemoryError oom)
                            {
                                // After an OutOfMemoryError the allocation is tried again each
                                // time e returns true; a false result leaves the loop without
                                // passing any bitmap to c.
                                if (!TextRenderer.CONSTRAINTS.e(renderer.orientation))
                                    break;
                            }
                        }
                    }

                    androidx.constraintlayout.widget.PageBitmapCache cache = TextRenderer.CONSTRAINTS;
                    if (cache.b(renderer.orientation) != null)
                    {
                        // The cached bitmap is drawn at the origin through filterPaint in place of
                        // drawing the text.
                        canvas.drawBitmap(cache.b(renderer.orientation), 0.0F, 0.0F, renderer.filterPaint);
                    }
                    else
                    {
                        // Fall back to direct drawing and stop caching
                        cache.a();
                        TextRenderer.useBitmapCache = false;
                        renderer.drawVisible(canvas);
                    }
                }
            }
        }

        if (page != null)
        {
            // Draw footnotes start
            if (page.textPaint == null)
                page.initPaints();
            Paint paint = page.textPaint;

            // Icon size follows the text size but never drops below 20dp; at density 2 a 30px font
            // still gets 40px icons, with halfSize 20.
            int iconMaxSize = (int)paint.getTextSize();
            final int iconMinSize = AppUtils.dpToPxDefault(20);
            if (iconMaxSize < iconMinSize) // minimum 20 dp for small text
                iconMaxSize = iconMinSize;
            final int halfSize = (int)(iconMaxSize / 2);

            // One icon is drawn for each span returned by collectGlyphs.
            ArrayList<ViewHint> spans = page.collectGlyphs();
            for (ViewHint span : spans)
            {
                Bitmap bmp;
                int halfLimited;
                float space;

                // For direction -1, a right-pointing icon is placed half a text size left of the
                // span and raised by half its size; otherwise a left-pointing icon is placed half
                // a text size to the right and raised by its full size.
                if (span.view.source.owner.direction == -1)
                {
                    bmp = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.footnote_pointer_right);
                    bmp = Bitmap.createScaledBitmap(bmp, iconMaxSize, iconMaxSize, true);

                    halfLimited = halfSize;
                    space = paint.getTextSize() / 2;
                }
                else
                {
                    bmp = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.footnote_pointer_left);
                    bmp = Bitmap.createScaledBitmap(bmp, iconMaxSize, iconMaxSize, true);

                    halfLimited = iconMaxSize;
                    space = -paint.getTextSize() / 2;
                }

                canvas.drawBitmap(bmp, span.view.left - space, span.view.top - halfLimited, paint);
            }
        }
        // Draw footnotes end

        // Draw annotated icon
        if(page != null)
        {
            if (page.textPaint == null)
                page.initPaints();
            Paint paint = page.textPaint;

            int iconMaxSize = (int)paint.getTextSize();
            final int iconMinSize = AppUtils.dpToPxDefault(20);
            if (iconMaxSize < iconMinSize) // minimum 20 dp for small text
                iconMaxSize = iconMinSize;

            List<Annotate> notes = ((BookContent)page.settings.context).getNotes(page.orientation);
            final int halfSize = (int)(iconMaxSize / 2);
            ArrayList<GlyphInfo> glyphs = page.glyphs;

            for (Annotate ann : notes)
            {
                // Only the note's end is checked against the glyph count, since the icon sits at
                // that last glyph.
                if (ann.end >= glyphs.size())
                    continue;

                GlyphInfo glyph = glyphs.get(ann.end);

                Bitmap bmp;
                int halfLimited;
                float space;

                // Placement follows the same direction rule as the footnote icons, using the note
                // pointer drawables.
                if (glyph.source.owner.direction == -1)
                {
                    bmp = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.note_pointer_right);
                    bmp = Bitmap.createScaledBitmap(bmp, iconMaxSize, iconMaxSize, true);

                    halfLimited = halfSize;
                    space = paint.getTextSize() / 2;
                }
                else
                {
                    bmp = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.note_pointer_left);
                    bmp = Bitmap.createScaledBitmap(bmp, iconMaxSize, iconMaxSize, true);

                    halfLimited = iconMaxSize;
                    space = -paint.getTextSize() / 2;
                }

                canvas.drawBitmap(bmp, glyph.left - space, glyph.top - halfLimited, paint);
            }
        }

        // Draw annotated icon end
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The size of each spec is used whatever its mode; the height size is passed on to layout.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (page != null)
        {
            TextRenderer renderer = page;
            int width = measuredWidth;
            synchronized (renderer)
            {
                // The comparisons below read textPaint, boldPaint and titlePaint, so the
                // paints must exist first.
                if (renderer.filterPaint == null)
                    renderer.initPaints();

                // Lay out again when the width or the text style changed
                if (!renderer.laidOut || width != renderer.lastWidth
                    || !AppSettings.getInstance().getFontFamily().equals(renderer.fontPath)
                    || renderer.textPaint.getTextSize() != AppSettings.getInstance().getFontSize()
                    || renderer.boldPaint.getTextSize() != (int) (AppSettings.getInstance().getFontSize() * 1.3F)
                    || renderer.titlePaint.getTextSize() != AppSettings.getInstance().getFontSize())
                {
                    // With the width unchanged, the trigger was a missing layout or a font change,
                    // so the paints are rebuilt from the current settings before layout. The bold
                    // size is compared with the font size times 1.3 cut to an int, so 20 gives 26.
                    if (width == renderer.lastWidth)
                        renderer.initPaints();

                    // laidOut stays false until layout finishes, so onDraw skips the text
                    // meanwhile; when b returns non-null for this orientation, d is called for it
                    // first.
                    renderer.laidOut = false;
                    androidx.constraintlayout.widget.PageBitmapCache cache = TextRenderer.CONSTRAINTS;
                    if (cache.b(renderer.orientation) != null)
                        cache.d(renderer.orientation);

                    renderer.layout(width, measuredHeight);
                }
            }
        }

        int screenHeight = AppUtils.getScreenHeight();
        // The view is at least one screen tall and grows with the content: content of 1200px on a
        // 2000px screen gives 2000, and content of 5000px gives 5000.
        int height = page != null ? Math.max((int) page.getContentHeight(), screenHeight) : screenHeight;

        setMeasuredDimension(measuredWidth, height);
    }

    /**
     * Returns the integer box around glyphs start to end inclusive, truncating float edges; with
     * start greater than end the box stays at MAX, MAX, MIN, MIN. The action menu is placed
     * against it.
     */
    private Rect getMaxGlyphBounds(int start, int end)
    {
        ArrayList<GlyphInfo> glyphs = page.glyphs;
        Rect res = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

        for (int i = start; i <= end; ++i)
        {
            GlyphInfo glyph = glyphs.get(i);
            res.left = (int)Math.min(res.left, glyph.left);
            res.top = (int)Math.min(res.top, glyph.top);
            res.right = (int)Math.max(res.right, glyph.right);
            res.bottom = (int)Math.max(res.bottom, glyph.bottom);
        }

        return res;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e)
    {
        PointF touchVector = touchPoint;
        // A gesture the detector consumes ends here, before touchPoint changes.
        boolean result = gestureDetector.onTouchEvent(e);
		if (result)
			return true;

		if (page == null)
			return false;

        float x = e.getX(), y = e.getY();
        // touchVector is the same object as touchPoint, so this updates the shared field.
        touchVector.set(x, y);

		if (e.getAction() == MotionEvent.ACTION_DOWN)
		{
			// In selection drag mode, a touch away from the handles clears the selection.
			if (mode == 3)
			{
				if (!selection.hitTestHandle(touchVector, 1))
					resetSelection();
			}
			// Every DOWN is claimed so the view keeps getting the MOVE and UP events of that
			// gesture.
			return true;
		}
		else if (e.getAction() == MotionEvent.ACTION_MOVE)
		{
			if (mode == 3)
			{
				// Stops the parent from taking over the gesture while a handle is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);

				SelectionHandles handles = selection;
				if (handles.draggedHandle == 1)
				{
					x = touchVector.x;
					// The sample point is shifted by 70% of the handle's height, downward for the
					// start handle and upward for the end handle; a 40px handle shifts it 28px.
					y = touchVector.y + handles.getStartHandle().getHandleBounds(1).height() * 0.7f;
				}
				else if (handles.draggedHandle == 2)
				{
					x = touchVector.x;
					y = touchVector.y - handles.getEndHandle().getHandleBounds(1).height() * 0.7f;
				}
				else
					return true;

                // Nearest glyph in the first line near the dragged point
                int pointX = (int) x;
                int pointY = (int) y;
                // The sampled point may lie up to 4dp outside a block or line and still select it.
                final int tolerance = AppUtils.dpToPxDefault(4);
                ArrayList<ContentBlock> blocks = page.blocks;
                GlyphInfo glyph = null;

                search:
                for (ContentBlock block : blocks)
                {
                    if (block == null)
                        continue;

                    // A block is searched only when pointY lies within its top and bottom widened
                    // by the tolerance.
                    float top = block.getTop();
                    if (top - tolerance > pointY)
                        continue;
                    if (block.getHeight() + top + tolerance < pointY)
                        continue;

                    for (TextLayout line : block.getLines())
                    {
                        // A line qualifies when pointY is at most the tolerance above its first
                        // glyph offset and at most 1.7 times its first glyph's height below it;
                        // only the first such line is searched.
                        if (line.getFirstGlyphOffset() - tolerance > pointY)
                            continue;

                        // Expects every line to hold at least one run with at least one glyph.
                        GlyphInfo firstGlyph = (GlyphInfo) ((GlyphRun) line.runs.get(0)).glyphs.get(0);
                        if (firstGlyph.getHeight() * 1.7 + line.getFirstGlyphOffset() < pointY)
                            continue;

                        List lineGlyphs = line.flattenGlyphs();
                        float minDistance = Float.MAX_VALUE;
                        for (Object item : lineGlyphs)
                        {
                            GlyphInfo candidate = (GlyphInfo) item;
                            int centerX = (int) ((candidate.left + candidate.right) / 2.0F);
                            int centerY = (int) ((candidate.top + candidate.bottom) / 2.0F);
                            int dx = centerX - pointX;
                            int dy = centerY - pointY;
                            // Squared distances between integer glyph centres are compared, so no
                            // square root is needed; with strict less-than, the earlier glyph wins
                            // a tie.
                            float distance = dy * dy + dx * dx;
                            if (distance < minDistance)
                            {
                                glyph = candidate;
                                minDistance = distance;
                            }
                        }
                        // The search ends after the first qualifying line even if that line has no
                        // glyphs, leaving glyph null.
                        break search;
                    }
                }

                // A move is applied only if it keeps the start handle at or before the end index
                // and the end handle at or after the start index.
                if (glyph != null && ( // Should be within glyph range
                    selection.draggedHandle != 1 || page.glyphs.indexOf(glyph) <= selection.endIndex) &&
                    (selection.draggedHandle != 2 || page.glyphs.indexOf(glyph) >= selection.startIndex))
                {
                    glyph.getChar();

                    if (handles.draggedHandle == 1 && handles.startIndex != page.glyphs.indexOf(glyph))
                    {
                        // The start handle moves through updateSelection with the glyph's index in
                        // handles.lines; the view redraws and the event is consumed.
                        handles.updateSelection(handles.lines.indexOf(glyph), true);
                        invalidate();
                        return true;
                    }

                    if (handles.draggedHandle == 2 && handles.endIndex != page.glyphs.indexOf(glyph))
                    {
                        // If the new end lands before the start, the two indices swap and the
                        // dragged handle flips to the start handle, so startIndex stays no greater
                        // than endIndex.
                        int index = handles.lines.indexOf(glyph);
                        handles.endIndex = index;
                        int oldStart = handles.startIndex;
                        if (oldStart > index)
                        {
                            handles.startIndex = index;
                            handles.endIndex = oldStart;
                            handles.draggedHandle = handles.draggedHandle == 2 ? 1 : 2;
                        }
                        invalidate();
                        return true;
                    }
                }
                // Any MOVE in mode 3 is consumed, even when nothing changed; outside mode 3 a MOVE
                // returns false.
                return true;
			}
			return false;
		}
        else if (e.getAction() == MotionEvent.ACTION_UP)
		{
            if (mode == 2) // Selection begin
            {
                // Releasing in mode 2 moves to mode 3, so the same release also opens the menu
                // below.
                mode = 3;
            }

            if (mode == 3 && page != null)
            {
                // Each release in mode 3 builds a new menu wired to the highlight, note, search,
                // translate, share, copy and delete buttons.
                actionMenu = new ActionMenu(this);
                actionMenu.inflate(R.layout.qa_read_actions);
                actionMenu.listener = new ToolbarClickListener(this);
                actionMenu.setClickTargets(R.id.imgHighlight, R.id.imgNote, R.id.btnGoogleSearch, R.id.btnWikiSearch, R.id.btnTranslate, R.id.btnShare, R.id.btnCopyClipboard);
                actionMenu.setDeleteButton(R.id.btnDelete);

                // The selected glyph range is handed to readText before the menu is shown.
                page.readText(selection.startIndex, selection.endIndex);

                actionMenu.show();
                // Dismissing the popup runs ClearOnDismissListener; the menu is then placed by
                // showAt with 40dp and the selection's bounding box.
                actionMenu.popup.setOnDismissListener(new ClearOnDismissListener(this, 0));

                Rect bounds = getMaxGlyphBounds(selection.startIndex, selection.endIndex);
                actionMenu.showAt(AppUtils.dpToPxDefault(40), bounds);
            }
        }

        // UP and any other action reach the base class, since DOWN and MOVE have already returned.
        return super.onTouchEvent(e);
    }
}
