/*
 * Displays one rendered page bitmap inside a TwoDScrollView parent, scales it to the view width,
 * and draws selection, search hits, underlines, highlights and note markers over it. setContent
 * starts a background load of the page into the static bitmapCache and sets loading. onMeasure
 * then sees the bitmap, computes the scale range and caps the parent heights, and onDraw skips
 * drawing until loading is cleared, then draws the visible clip of the bitmap and the overlays.
 * onTouchEvent moves mode between SELECT, SELECTING and SELECTED, drags selection handles, and
 * runs pinch zoom by changing scale and requesting layout. setContent, scrollToSelection,
 * onMeasure and onDraw lock the interned "" literal, so they exclude one another and any other
 * code that locks that same string.
 */
package app.reader.highlight;

import android.content.Context;
import app.reader.PageContent;
import app.reader.TextIndex;
import app.tasks.TaskRunnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.GlobalLayoutTask;
import androidx.constraintlayout.widget.PageBitmapCache;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.ReadActivity;
import com.taldedor.player.activity.SearchActivity;
import com.taldedor.player.activity.LoadingAnimationController;
import com.taldedor.player.activity.fragment.RunnableTask;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.ui.TwoDScrollView;
import com.taldedor.player.widget.ActionMenu;
import com.taldedor.player.widget.GlyphInfo;
import com.google.android.exoplayer2.drm.PageRerenderTask;
import com.yandex.metrica.YandexMetrica;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be added as a direct child of a TwoDScrollView, because getScrollView casts getParent() to
 * that type and setMode calls it from the first setContent onward.
 */
public final class ReadPageView extends View
{
    public final AvaaActivity activity;
    /**
     * When true, cropBlankEdges skips the margin scan, computeScale uses a fixed 1 to 2 zoom
     * range, and the selection menu keeps its text actions even for unprintable text.
     */
    public final boolean fixedLayout;
    /**
     * Static, so every instance shares one cache keyed by PageContent.pageIndex; currentBitmap
     * reads from it.
     */
    public static final PageBitmapCache bitmapCache = new PageBitmapCache();

    /**
     * Holds SELECT, SELECTING or SELECTED; change it through setMode so the scroll view's scroll
     * bars and selectionActive flag stay in step.
     */
    public int mode;
    private static final int SELECT = 1;
    public static final int SELECTING = 2;
    private static final int SELECTED = 3;

    private final static int GESTURE_NONE = 0;
    private final static int GESTURE_PINCH = 1;
    /**
     * GESTURE_PINCH is set only when a second finger lands more than 10 px away from the first,
     * and it is cleared when a finger lifts.
     */
    public int gestureState = GESTURE_NONE;

    public final StartStopListener controller;
    public PageContent content; // Content object associated with view

    public boolean loading = false;

    /**
     * Stays -1 until onMeasure first runs with a bitmap ready; it is the measured width whenever
     * no bitmap is available.
     */
    public int viewWidth = -1;
    /**
     * Scaled page height at the last scale computation, used as the upper bound on the scroll
     * view's height.
     */
    public int maxHeight = -1;
    /**
     * Both rects are reused on every draw instead of being allocated per frame.
     */
    public final Rect clipRect = new Rect();
    public final Rect sourceRect = new Rect();
    /**
     * Marker bitmaps are decoded on first use in drawNotePointers and kept for the life of the
     * view.
     */
    public Bitmap rightPointer = null;
    public Bitmap leftPointer = null;

    // These values are set when the image loads. They represent the bitmap size,
    // the width of the content and the crop offsets

    public int bitmapWidth;
    public int bitmapHeight;
    public int contentWidth;
    public int cropLeft;
    public int cropTop;

    /**
     * scale is the live zoom. lastScale is the zoom when the last pinch started or ended, so
     * lastScale != scale means a pinch is in progress. fitScale is the width-fit zoom. minScale
     * and maxScale bound a pinch.
     */
    public float scale = 1;
    public float lastScale = 1;
    public float fitScale = 1;
    public float minScale = 1;
    public float maxScale = 1;

    public TwoDScrollView scrollView;
    public PointF dragOffset = null;

    /**
     * Scroll origin and touch anchor recorded by updateScrollPosition at pinch start; cleared when
     * the pinch ends.
     */
    public Point scrollPosition;
    public PointF scrollAdjust;
    public PointF primaryTouch;
    public PointF secondaryTouch;
    /**
     * Finger spacing when the pinch started; pinch zoom multiplies lastScale by currentSpacing /
     * startSpacing.
     */
    public float startSpacing = 1;

    public ActionMenu actionMenu;
    public String selectedText;

    /**
     * Consumed by the next onDraw, which calls scrollToSelection; set by onMeasure after each
     * scale change and by scrollToSelection itself when layout is pending.
     */
    public boolean scrollRequested = false;
    public boolean horizontalScrollRequested = false;
    public boolean nightMode = false;

    public boolean firstScroll = true; // After loading content we need to scroll to selection
                                       // the first time, but thereafter we must not override
                                       // scroll position unless requested
    public Paint highlightPaint; // Paint object for highlight rectangle
    public Paint activeHighlightPaint;
    public Paint invertPaint;

    public SelectionHandles selection;
    /**
     * Display widths for which a PageRerenderTask has already been queued for the current content;
     * cleared when the content changes.
     */
    public final ArrayList<Integer> renderedSizes = new ArrayList<>();

    /**
     * Starts with an empty selection so that drawing and touch code have a non-null
     * SelectionHandles before any content is set.
     */
    public ReadPageView(final ReadActivity activity, final LoadingAnimationController controller, final boolean fixedLayout)
    {
        super(activity);

        this.setId(1320497128);

        this.activity = activity;
        this.controller = controller;
        this.fixedLayout = fixedLayout;
        selection = new SelectionHandles(new ArrayList<>(), true);
    }

    /**
     * Euclidean distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50. With only one
     * pointer, getX(1) throws; the exception is printed and 0 is returned, which the pinch code
     * treats as too small to zoom.
     */
    public static float pointerDistance(final MotionEvent event)
    {
        // Return the distance between two pointers on the surface.

        try
        {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(y * y + x * x);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0.0f;
    }

    /* -------------------------------------------------------------------------------------------
     ------------------------------------- Utilities ----------------------------------------------
     ----------------------------------------------------------------------------------------- */

    // Get page bitmap, if ready
    public final Bitmap currentBitmap()
    {
        // Returns null while the page is still loading or after its cache entry is gone; content
        // must be non-null.
        return bitmapCache.b(content.pageIndex);
    }

    // Return height of the current bitmap scaled by the current scale factor
    public final int scaledHeight()
    {
        // Returns the scaled page height, e.g. bitmapHeight 1000 at scale 1.5 gives 1500. It falls
        // back to the screen height while there is no content or bitmap.
        return (content != null && currentBitmap() != null) ? (int) (bitmapHeight * scale) : AppUtils.getScreenHeight();
    }

    // Scans for non-white pixels to find and clip off any white space at the edges of the bitmap

    public final void cropBlankEdges(final Bitmap bitmap)
    {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        // A fixed layout page is used whole, with no cropping and content as wide as the bitmap.
        if (fixedLayout)
        {
            contentWidth = bitmapWidth;
            cropLeft = 0;
            cropTop = 0;
            return;
        }

        // Scan the columns to discover the left and right extent of the page inside margins

        final int[] bitmapPixels = new int[bitmapHeight];
        int end;
        // Scans columns from the right edge leftwards. A column is blank only if every pixel
        // equals opaque white 0xFFFFFFFF exactly, so near-white or transparent pixels count as
        // content.
        for (end = bitmapWidth - 1; end >= 0; end--)
        {
            bitmap.getPixels(bitmapPixels, 0, 1, end, 0, 1, bitmapHeight);
            int y;
            for (y = 0; y < bitmapHeight; y++) if (bitmapPixels[y] != 0xFFFFFFFF) break;
            if (y < bitmapHeight) break;
        }
        // end becomes one past the rightmost content column; an all-white bitmap gives end =
        // bitmapWidth.
        if (end >= 0) end++;
        else end = bitmapWidth;
        contentWidth = end;

        int start;
        // Scans columns from the left edge for the first one holding a non-white pixel.
        for (start = 0; start < bitmapWidth; start++)
        {
            bitmap.getPixels(bitmapPixels, 0, 1, start, 0, 1, bitmapHeight);
            int y;
            for (y = 0; y < bitmapHeight; y++) if (bitmapPixels[y] != 0xFFFFFFFF) break;
            if (y < bitmapHeight) break;
        }
        // With no content column at all, cropLeft stays 0.
        if (start < bitmapWidth) cropLeft = start;
        else cropLeft = 0;

        // Width from the first content column to the right edge, plus 16 px of padding. Example:
        // an 800 px bitmap with content in columns 60..699 gives end 700 and cropLeft 60, so
        // contentWidth = 700 - 60 + 16 = 656.
        contentWidth = contentWidth - cropLeft + 16;
        // Falls back to the full width when the content is narrower than half the bitmap, or when
        // the padding pushes it past the edge: content reaching column 799 from column 0 gives 816
        // > 800, so contentWidth becomes 800.
        if (contentWidth <= bitmapWidth / 2 || contentWidth > bitmapWidth)
            contentWidth = bitmapWidth;

        final int[] bitmapPixelsX = new int[bitmapWidth];
        int top;
        for (top = 0; top < bitmapHeight; top++)
        {
            // Scans rows from the top to find the first one with a non-white pixel; only the top
            // margin is measured, never the bottom.
            bitmap.getPixels(bitmapPixelsX, 0, bitmapWidth, 0, top, bitmapWidth, 1);
            int x;
            for (x = 0; x < bitmapWidth; x++) if (bitmapPixelsX[x] != 0xFFFFFFFF) break;
            if (x < bitmapWidth) break;
        }
        if (top < bitmapHeight) cropTop = top;
        else cropTop = 0;
    }

    // Compute the scale factor that causes the page to fill the view width

    public final void computeScale()
    {
        // Needs viewWidth, bitmapWidth, bitmapHeight and contentWidth already set. onMeasure calls
        // it only after a bitmap is ready, and cropBlankEdges is where those widths come from.
        if (!fixedLayout)
        {
            float y = (float) viewWidth / bitmapWidth;
            float x = (float) AppUtils.getScreenHeight() / bitmapHeight;
            // minScale fits the whole bitmap both to the view width and to the screen height.
            // Example: viewWidth 1080, bitmap 800x1200, screen 1920 gives min(1.35, 1.6) = 1.35.
            minScale = Math.min(y, x);

            x = minScale * 4;
            y = (float) viewWidth / contentWidth;

            // The starting zoom fills the view with the cropped content width, capped at four
            // times minScale. With contentWidth 656, 1080/656 ≈ 1.646 is below 5.4, so scale ≈
            // 1.646 and maxScale = min(3.29, 6.75) ≈ 3.29.
            scale = Math.min(x, y);
            lastScale = scale;
            fitScale = scale;
            maxScale = Math.min(scale * 2, minScale * 5);
        }
        else
        {
            // Fixed layout pages start at natural size and can pinch only between 1x and 2x.
            minScale = 1f;
            scale = 1f;
            lastScale = scale;
            fitScale = scale;
            maxScale = 2f;
        }
    }

    /* -------------------------------------------------------------------------------------------
     ------------------------------------- Selection ----------------------------------------------
     ----------------------------------------------------------------------------------------- */

    public final void resetSelection()
    {
        // Collapses the selection to index 0. setMode(SELECT) turns the scroll bars off, and the
        // redraw omits the selection because onDraw draws it only in SELECTING or SELECTED.
        selection.startIndex = 0;
        selection.endIndex = 0;
        setMode(SELECT);
        invalidate();
    }

    /* -------------------------------------------------------------------------------------------
     ---------------------------------- Annotation Rendering --------------------------------------
     ----------------------------------------------------------------------------------------- */

    public final void drawHighlights(final Canvas canvas)
    {
        // Draws a rounded translucent box over every highlight annotation stored for this page.
        if (content == null) return;

        final Paint paint = new Paint();
        // The resource color and 0x64000000 are added as ints, which changes the alpha byte. For
        // an opaque color (alpha 0xFF) the carry leaves the int, so alpha becomes 0x63.
        paint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.Magenta) + 0x64000000);

        final int radius = AppUtils.dpToPxDefault(5);

        for (final Annotate annotation : content.book.getHighlights(content.pageIndex))
        {
            try
            {
                // selectionText is first parsed as a JSON array of rects in unscaled page units,
                // with keys x, y, width and height. Example: x=10, y=20, width=100, height=15 at
                // scale 1.5 draws (15, 30, 165, 52.5).
                final JSONArray rectsJson = new JSONArray(annotation.selectionText);

                for (int i = 0; i < rectsJson.length(); i++)
                {
                    JSONObject item = rectsJson.getJSONObject(i);

                    final float x = (float) item.getDouble("x");
                    final float y = (float) item.getDouble("y");
                    final float right = x + (float) item.getDouble("width");
                    final float bottom = y + (float) item.getDouble("height");

                    // Zero offset, so the box matches the stored rect with no vertical padding.
                    float offset = 0;
                    final RectF rectF = new RectF(x * scale, y * scale - offset, right * scale, bottom * scale + offset);

                    canvas.drawRoundRect(rectF, radius, radius, paint);
                }
            }
            catch (final JSONException e)
            {
                // Fall back to the glyph index range of the annotation

                List<GlyphInfo> lineGlyphs = content.buildLayout();
                // Reached when selectionText is not a JSON array or an entry lacks a key; any
                // rects already drawn from that annotation stay on the canvas. The glyph range
                // must lie inside the layout. mergeRects gets scale, so its rects are drawn as is.
                if (annotation.start < lineGlyphs.size() && annotation.end < lineGlyphs.size())
                {
                    final ArrayList<RectF> rects = SelectionHandles.mergeRects(scale, content.buildLayout(), annotation.start, annotation.end);
                    for (final RectF rect : rects)
                    {
                        float offset = 0;
                        final RectF rectF = new RectF(rect.left, rect.top - offset, rect.right, rect.bottom + offset);
                        canvas.drawRoundRect(rectF, radius, radius, paint);
                    }
                }
            }
        }
    }

    /**
     * For each note on the page, draws a marker bitmap at the last glyph of the note's range.
     */
    public final void drawNotePointers(final Canvas canvas)
    {
        if (content == null) return;

        final List<Annotate> annotations = content.book.getNotes(content.pageIndex);
        final List<GlyphInfo> lineGlyphs = content.buildLayout();
        for (final Annotate annotation : annotations)
        {
            // Notes whose end index is past the current layout are skipped, because lineGlyphs.get
            // would throw.
            if (annotation.end >= lineGlyphs.size()) continue;

            // Determine whether this is a left-to-right or right-to-left selection

            boolean leftPointer = false;
            // Reading direction is inferred from the first two glyphs. If they share a top edge
            // and the first lies further left, the text is left-to-right. Any other case,
            // including a single-glyph tail, uses the right-side marker.
            if (annotation.start + 1 < lineGlyphs.size())
            {
                final GlyphInfo start = lineGlyphs.get(annotation.start);
                final GlyphInfo start1 = lineGlyphs.get(annotation.start + 1);
                leftPointer = (start.top == start1.top && start.left < start1.left);
            }

            // This is a note, so add a note marker. The vertical location of the
            // marker is at the top of the last glyph in the selection range.
            // The pointer size is based on the glyph height
            final GlyphInfo endItem = lineGlyphs.get(annotation.end);
            // Example: glyph height 20 at scale 1.5 gives size 45. The int divisions give xOffset
            // 11 (left marker) or 30 (right), and yOffset 22, so the marker is raised half its
            // size above the glyph top.
            int pointrSize = (int) (endItem.getHeight() * 1.5 * scale);
            final float xOffset = leftPointer ?
                    pointrSize / 4 :
                    pointrSize / 3 * 2;
            final float yOffset = pointrSize / 2;
            final int top = (int) (endItem.top * scale - yOffset);
            // A left-to-right note anchors its marker at the last glyph's right edge, and a
            // right-to-left note at its left edge.
            final int left = (int) ((leftPointer ? endItem.right : endItem.left) * scale - xOffset);

            final Bitmap bitmap;
            if (leftPointer)
            {
                if (this.leftPointer == null)
                {
                    this.leftPointer = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.note_pointer_left);
                }
                bitmap = this.leftPointer;
            }
            else
            {
                if (rightPointer == null)
                {
                    rightPointer = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.note_pointer_right);
                }
                bitmap = this.rightPointer;
            }

            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final Rect dst = new Rect(left, top, left + pointrSize, top + pointrSize);

            // Uses the invertPaint field as getInvertPaint last built it during onDraw, so the
            // markers get the same night-mode inversion as the page.
            canvas.drawBitmap(bitmap, src, dst, invertPaint);
        }
    }

    /**
     * Underlines every note on the page, reading its rects the same way as drawHighlights and
     * falling back to glyph ranges when the JSON does not parse.
     */
    public final void drawUnderlines(final Canvas canvas)
    {
        if (content == null) return;

        final Paint paint = new Paint();
        paint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.Black) + 0x64000000);
        paint.setStrokeWidth(3);

        final List<GlyphInfo> lineGlyphs = content.buildLayout();

        for (final Annotate annotation : content.book.getNotes(content.pageIndex))
        {
            try
            {
                final JSONArray rectsJson = new JSONArray(annotation.selectionText);

                for (int i = 0; i < rectsJson.length(); i++)
                {
                    JSONObject item = rectsJson.getJSONObject(i);

                    final float x = (float) item.getDouble("x");
                    final float y = (float) item.getDouble("y");
                    final float right = x + (float) item.getDouble("width");
                    final float bottom = y + (float) item.getDouble("height");

                    float offset = 0;
                    // The line sits on the scaled bottom edge of each stored rect.
                    final float lineY = bottom * scale + offset;

                    canvas.drawLine(x * scale, lineY, right * scale, lineY, paint);
                }
            }
            catch (final JSONException e)
            {
                // Fallback path: underlines the bottom of each merged glyph rect for the note's
                // index range.
                if (annotation.start < lineGlyphs.size() && annotation.end <= lineGlyphs.size())
                {
                    int offset = 0;
                    final ArrayList<RectF> rects = SelectionHandles.mergeRects(scale, content.buildLayout(), annotation.start, annotation.end);
                    int size = rects.size();
                    for (int i = 0; i < size; i++)
                    {
                        final RectF rect = rects.get(i);
                        canvas.drawLine(rect.left, rect.bottom + offset, rect.right, rect.bottom + offset, paint);
                    }
                }
            }
        }
    }

    /**
     * Draws the search results from SearchActivity that belong to this page. The active result, at
     * SearchActivity.selectedIndex, uses activeHighlightPaint.
     */
    public final void drawSearchHits(final Canvas canvas)
    {
        final List<SelectionRange> results = SearchActivity.getResults();
        if (content == null || results == null || results.size() == 0) return;

        final List<TextIndex> lineIndex = content.lineTexts;
        if (lineIndex == null) return;

        final int offset = AppUtils.dpToPxDefault(2);
        final int radius = AppUtils.dpToPxDefault(5);

        // Both paints are built once per view, on the first draw that has search results.
        if (highlightPaint == null)
        {
            highlightPaint = new Paint();
            highlightPaint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.YellowLight) + 0x64000000);
            activeHighlightPaint = new Paint();
            activeHighlightPaint.setColor(((Context) AppSettings.getInstance().context).getResources().getColor(R.color.Orange) + 0x64000000);
        }

        for (int i = 0; i < results.size(); i++)
        {
            final SelectionRange rect = results.get(i);
            // A result is drawn only when its startOffset equals this page's index and its
            // endOffset names an existing entry in lineTexts.
            if (rect.startOffset != content.pageIndex) continue;
            if (rect.endOffset >= lineIndex.size()) continue;

            // Glyph range: the start index of line endOffset plus the result's pageIndex, running
            // for colorIndex glyphs. Example: line start 120, pageIndex 5, colorIndex 4 cover
            // glyphs 125..128.
            final int begin = lineIndex.get(rect.endOffset).startIndex + rect.pageIndex;
            final int end = rect.colorIndex + begin - 1;
            final ArrayList<RectF> rects = SelectionHandles.mergeRects(scale, content.buildLayout(), begin, end);

            for (final RectF rect1 : rects)
            {
                // Pads each box 2 dp above and below the glyph rect.
                final RectF rectF = new RectF(rect1.left, rect1.top - offset, rect1.right, rect1.bottom + offset);
                canvas.drawRoundRect(rectF, radius, radius, i == SearchActivity.selectedIndex ? activeHighlightPaint : highlightPaint);
            }
        }
    }

    // Adjust the color of the image as appropriate for the selected brightness

    public final Paint getInvertPaint()
    {
        // The paint is rebuilt only when the night-mode setting differs from the cached one. Each
        // draw call can therefore ask for it without allocating.
        if (invertPaint == null || nightMode != AppSettings.getInstance().isNightMode())
        {
            nightMode = AppSettings.getInstance().isNightMode();
            invertPaint = new Paint();

            if(nightMode)
            {
                // Maps each RGB channel c to 255 - c and leaves alpha unchanged, so a white page
                // (255) becomes black (0) and black text becomes white. In day mode the paint has
                // no filter.
                ColorMatrix matrix = new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0
                });
                final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                invertPaint.setColorFilter(filter);
            }
        }

        return invertPaint;
    }

    /* -------------------------------------------------------------------------------------------
     --------------------------------------- ScrollView -------------------------------------------
     ----------------------------------------------------------------------------------------- */

    // Initialize scrollview parent upon first use
    public final synchronized TwoDScrollView getScrollView()
    {
        // Caches the parent on first call and registers a global layout listener only then; a
        // parent that is not a TwoDScrollView throws ClassCastException here.
        if (scrollView == null)
        {
            scrollView = (TwoDScrollView) getParent();
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutTask(this, 4));
        }
        return scrollView;
    }

    // Find the glyph, if any, at the current touch point

    public final GlyphInfo findItemAt()
    {
        // Converts the touch point from view pixels to page units by dividing by scale, e.g.
        // (300,150) at scale 1.5 becomes (200,100). It returns the first glyph in charHits whose
        // bounds contain that point, edges included, or null.
        if (primaryTouch != null)
        {
            final ArrayList<GlyphInfo> glyphs = content.charHits;
            if (glyphs != null)
            {
                final float x = primaryTouch.x / scale;
                final float y = primaryTouch.y / scale;
                for (final GlyphInfo glyphInfo : glyphs)
                {
                    if (glyphInfo.left <= x && x <= glyphInfo.right && glyphInfo.top <= y && y <= glyphInfo.bottom)
                    {
                        return glyphInfo;
                    }
                }
            }
        }
        return null;
    }

    public final String getSelectedText()
    {
        // Both selection indexes are inclusive and must be valid indexes into the layout.
        final int start = selection.startIndex;
        final int end = selection.endIndex;
        final List<GlyphInfo> glyphs = content.buildLayout();

        final StringBuilder result = new StringBuilder();
        for (int i = start; i <= end; i++)
        {
            final GlyphInfo gi = glyphs.get(i);

            if (i > start)
            {
                GlyphInfo giPrevious = glyphs.get(i - 1);
                // Sources are compared by reference; a space is inserted wherever consecutive
                // glyphs come from different source objects.
                if (gi.source != giPrevious.source)
                {
                    result.append(" ");
                }
            }
            final String c = "" + gi.source.text.charAt(gi.index);
            result.append(c);
        }
        return result.toString();
    }

    // Compute and store the touch'n'drag offsets

    public final void updateScrollPosition()
    {
        // Records the scroll origin and the touch anchor relative to it. With two fingers the
        // anchor is their midpoint: touches (400,600) and (600,800) with scroll (100,200) give
        // scrollAdjust (400,500).
        try
        {
            if (primaryTouch == null) return;

            final TwoDScrollView scrollView = getScrollView();
            scrollPosition = new Point(scrollView.getScrollX(), scrollView.getScrollY());
            float offsetX = primaryTouch.x - scrollPosition.x;
            float offsetY = primaryTouch.y - scrollPosition.y;

            if (secondaryTouch != null)
            {
                offsetX = (primaryTouch.x + secondaryTouch.x) / 2 - scrollPosition.x;
                offsetY = (primaryTouch.y + secondaryTouch.y) / 2 - scrollPosition.y;
            }
            scrollAdjust = new PointF(offsetX, offsetY);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Find the current selection and position things at the beginning of the selected area.

    public final int scrollToSelection()
    {
        // String literals are interned, so this locks the same object as setContent, onMeasure and
        // onDraw.
        synchronized ("")
        {
            final TwoDScrollView scrollView = getScrollView();
            // While a layout pass is pending, the scroll view's size is not final. Setting
            // scrollRequested makes the next onDraw try again; firstScroll stays true.
            if (scrollView.isLayoutRequested())
            {
                scrollRequested = true;
                return 0;
            }

            if (currentBitmap() == null) return 0;

            // start is the width of the span to show, by default the bitmap width. hStart is the
            // left crop at fit zoom; hStop is its right end minus 48 px. Example: cropLeft 50,
            // contentWidth 500, fitScale 2 give hStart 100, hStop 1052 and start 952.
            int start = currentBitmap().getWidth();
            int hStart = (int) (cropLeft * fitScale);
            int hStop = (int) (contentWidth * fitScale) + hStart - 48;
            if (hStop - hStart > 0)
            {
                start = hStop - hStart;
            }
            else
            {
                hStart = 0;
            }

            int targetX;
            // When the span fits, it is centered: viewport 1080 gives targetX = 100 - (1080 - 952)
            // / 2 = 36. When it does not fit, the right end is aligned: viewport 900 gives 952 +
            // 100 - 900 + 15 = 167.
            if (scrollView.getWidth() >= start)
            {
                targetX = Math.max(0, hStart - (scrollView.getWidth() - start) / 2);
            }
            else
            {
                targetX = Math.max(0, start + hStart - scrollView.getWidth() + 15);
            }
            // Vertically, aims 15 px above the first content row at fit zoom, never above the page
            // top.
            final int targetY = Math.max(0, (int) (cropTop * fitScale) - 15);

            // The first scroll after new content jumps straight to the target. Later ones move by
            // the difference from the current position, through scrollByDelta.
            if (firstScroll)
            {
                scrollView.scrollTo(targetX, targetY);
                firstScroll = false;
            }
            else
            {
                scrollView.scrollByDelta(targetX - scrollView.getScrollX(), targetY - scrollView.getScrollY());
            }
            // The returned targetX is used by onDraw's horizontal-only scroll request.
            return targetX;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ------------------------------- Background Bitmap Management --------------------------------
    // ---------------------------------------------------------------------------------------------

    public final void setContent(final PageContent content)
    {
        // Setting the same object again does nothing; onDraw nulls content first when it needs to
        // force a reload.
        if (this.content == content) return;

        synchronized ("")
        {
            // loading makes onDraw draw nothing and makes onMeasure recompute the scale once the
            // new bitmap is present.
            loading = true;

            if (this.content != null)
            {
                // The outgoing page is passed to the cache's d method. firstScroll is reset so the
                // new page jumps to its own start, and renderedSizes is cleared because its widths
                // belong to the old page.
                bitmapCache.d(this.content.pageIndex);
                firstScroll = true;
                renderedSizes.clear();
            }
        }

        this.content = content;
        if (content != null)
        {
            // The selection is rebuilt over the new page's glyph layout, and the mode returns to
            // SELECT.
            selection = new SelectionHandles(content.buildLayout(), true);
            setMode(SELECT);

            final TaskRunnable runnable = new TaskRunnable(15, this, content);
            final RunnableTask completion = new RunnableTask(2, this, content);
            // Loads the page in the background. controller is passed to executeAsync with the task
            // and its completion callback.
            PlayerApp.executeAsync(controller, runnable, completion);
        }
    }

    // Measure the view at the scaled size of the page bitmap

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Once the bitmap is present, the first measure after loading sets viewWidth, scale and
        // maxHeight and clears loading. Later measures redo this only when the width changes to a
        // positive value. Both paths set scrollRequested so the next draw repositions the page.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        synchronized ("")
        {
            if (content != null && currentBitmap() != null)
            {
                if (loading)
                {
                    viewWidth = width;
                    computeScale();
                    maxHeight = scaledHeight();
                    loading = false;
                    scrollRequested = true;
                }
                else if (viewWidth != width && width > 0 && bitmapWidth > 0)
                {
                    viewWidth = width;
                    computeScale();
                    maxHeight = scaledHeight();
                    scrollRequested = true;
                }
            }
        }

        int height = scaledHeight();
        // Measured as the scaled bitmap size; without a bitmap, viewWidth by the screen height.
        this.setMeasuredDimension(content != null && currentBitmap() != null ? (int) (bitmapWidth * scale) : viewWidth, height);

        // Limit the height of the scroll view and of its parent to the scaled page height

        if (maxHeight > 0)
        {
            View outer = getScrollView();
            ViewGroup.LayoutParams scrollViewLayoutParams = outer.getLayoutParams();
            // The scroll view and its parent are capped at the smaller of maxHeight and the
            // current scaled height. Example: with maxHeight 1800, zooming to a 2400 px page keeps
            // the container at 1800, while zooming out to 1200 shrinks it to 1200.
            scrollViewLayoutParams.height = Math.min(maxHeight, height);
            View parent = (View) getScrollView().getParent();
            ViewGroup.LayoutParams parentLayoutParams = parent.getLayoutParams();
            parentLayoutParams.height = scrollViewLayoutParams.height;
        }
    }

    @Override public final void onDraw(final Canvas canvas)
    {
        // Contents can change again before the draw occurs
        final PageContent content = this.content;
        if (content != null)
        {
            synchronized ("")
            {
                // Checked again under the lock, because setContent may have swapped the content or
                // restarted loading since the local copy was taken.
                if (content != this.content || loading) return;

                // If target bitmap has been flushed, restart load of page
                if (currentBitmap() == null)
                {
                    // The page's entry was evicted. The cache's e method is called for it, and
                    // content is nulled so setContent passes its identity check and starts a fresh
                    // load.
                    bitmapCache.e(content.pageIndex);
                    this.content = null;
                    setContent(content);
                    return;
                }

                if (scrollRequested)
                {
                    scrollRequested = false;
                    scrollToSelection();
                    // firstScroll still true means scrollToSelection deferred (layout pending or
                    // no bitmap), so this frame is skipped and another is awaited.
                    if (firstScroll) return;
                }

                if (horizontalScrollRequested)
                {
                    horizontalScrollRequested = false;
                    final TwoDScrollView scrollView = getScrollView();
                    final int vertical = scrollView.getScrollY();

                    // scrollToSelection scrolls both axes. This delta aims the horizontal position
                    // at its returned target and the vertical position back at the value read
                    // before the call.
                    scrollView.scrollByDelta(
                            scrollToSelection() - scrollView.getScrollX(),
                            vertical - scrollView.getScrollY());
                    if (firstScroll) return;
                }

                // At exactly the fit zoom the page is as wide as the view, so horizontal scrolling
                // is locked. Any pinched zoom unlocks it.
                if (scale == fitScale)
                {
                    final TwoDScrollView scrollView = getScrollView();
                    scrollView.setHorizontalScrollBarEnabled(false);
                    scrollView.horizontalScrollLocked = true;
                }
                else
                {
                    final TwoDScrollView scrollView = getScrollView();
                    scrollView.setHorizontalScrollBarEnabled(true);
                    scrollView.horizontalScrollLocked = false;
                }

                int displayWidth = this.content != null && currentBitmap() != null ? (int) (bitmapWidth * scale) : viewWidth;
                int viewHeight = scaledHeight();
                // Only the visible clip region is drawn.
                canvas.getClipBounds(clipRect);

                // The cached bitmap's width differs from the target width and no pinch is active.
                // The visible part is stretched from the matching source region, e.g. an 800 px
                // bitmap shown at 1600 maps clip (0,0,1080,1920) to source (0,0,540,960).
                if (currentBitmap().getWidth() != displayWidth && lastScale == scale)
                {
                    // The target width has changed so stretch a sub-rect of the source image to accommodate it

                    double vertical = (double) currentBitmap().getWidth() / displayWidth;
                    sourceRect.set(
                            (int) (clipRect.left * vertical),
                            (int) (clipRect.top * vertical),
                            (int) (clipRect.right * vertical),
                            (int) (clipRect.bottom * vertical));
                    try
                    {
                        final Paint paint = getInvertPaint();
                        canvas.drawBitmap(currentBitmap(), sourceRect, clipRect, paint);
                    }
                    catch (RuntimeException e)
                    {
                        // A failure to draw the oversized bitmap is reported to AppMetrica instead
                        // of ending the draw.
                        YandexMetrica.reportError("خطای عدم توانایی کشیدن تصاویر بزرگ روی کانواس", e);
                    }

                    if (mode == SELECTING || mode == SELECTED) selection.drawSelection(canvas, scale);
                    drawSearchHits(canvas);

                    // If we have rendered this size before, return
                    if (renderedSizes.contains(displayWidth)) return;
                    renderedSizes.add(displayWidth);

                    final int finalWidth = displayWidth;
                    final int finalHeight = viewHeight;
                    PlayerApp.executeAsync(null, new PageRerenderTask(this, content, finalWidth, finalHeight), null);
                }
                else if (lastScale == scale)
                {
                    // The bitmap already matches the display width, so the clip rect serves as
                    // both source and destination at 1:1.
                    canvas.drawBitmap(currentBitmap(), clipRect, clipRect, getInvertPaint());
                }
                else
                {
                    // During a pinch, the current bitmap is stretched to the live scale; no
                    // re-render is queued until the pinch ends and lastScale equals scale again.
                    double vertical = (double) currentBitmap().getWidth() / displayWidth;
                    sourceRect.set(
                            (int) (clipRect.left * vertical),
                            (int) (clipRect.top * vertical),
                            (int) (clipRect.right * vertical),
                            (int) (clipRect.bottom * vertical));
                    canvas.drawBitmap(currentBitmap(), sourceRect, clipRect, getInvertPaint());
                }

                // Overlays are drawn in this order, so each later one sits on top of the earlier
                // ones.
                if (mode == SELECTING || mode == SELECTED) selection.drawSelection(canvas, scale);
                drawSearchHits(canvas);
                drawUnderlines(canvas);
                drawHighlights(canvas);
                drawNotePointers(canvas);
            }
        }
    }

    @Override public final boolean onTouchEvent(final MotionEvent event)
    {
        if (content == null) return false;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts with no pinch and no drag offset.
                updatePointers(event);
                gestureState = GESTURE_NONE;
                dragOffset = null;

                // Any touch outside of the selection box when in selection mode is interpreted
                // as a request to exit selection mode

                if (mode == SELECTED && !selection.hitTestHandle(primaryTouch, scale))
                {
                    // In SELECTED mode, a touch that misses both handles ends the selection and
                    // consumes the event.
                    resetSelection();
                    return true;
                }
                return false;

            case MotionEvent.ACTION_POINTER_DOWN:
                updatePointers(event);
                // A pinch starts only when the fingers are more than 10 px apart. lastScale
                // snapshots the zoom that later spacing ratios multiply.
                startSpacing = pointerDistance(event);
                if (startSpacing > 10f)
                {
                    lastScale = scale;
                    updateScrollPosition();
                    gestureState = GESTURE_PINCH;
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == SELECTING)
                {
                    // Lifting a finger finishes a selection in progress, so the menu below appears
                    // for it.
                    setMode(SELECTED);
                }

                if (mode == SELECTED)
                {
                    actionMenu = new ActionMenu(this);
                    actionMenu.inflate(R.layout.qa_read_actions);
                    actionMenu.listener = new SelectionMenuListener(this);
                    actionMenu.addItems(R.id.imgHighlight, R.id.imgNote, R.id.btnGoogleSearch, R.id.btnWikiSearch, R.id.btnTranslate, R.id.btnShare, R.id.btnCopyClipboard);
                    final String text = getSelectedText();
                    // On reflowable pages with unprintable selected text, every text-based action
                    // is removed. In all cases the delete action is removed for a new selection.
                    if (!fixedLayout && !StringUtils.isPrintable(text))
                    {
                        actionMenu.removeItems(R.id.btnDelete, R.id.btnGoogleSearch, R.id.btnWikiSearch, R.id.btnTranslate, R.id.btnShare, R.id.btnCopyClipboard);
                    }
                    else
                    {
                        actionMenu.removeItems(R.id.btnDelete);
                    }
                    actionMenu.show();
                    // The listener passed here is told about the menu popup's dismissal.
                    actionMenu.popup.setOnDismissListener(new ClearOnDismissListener(this, 1));

                    // Find the bounds of the selected text

                    final List<GlyphInfo> lineGlyphs = content.buildLayout();
                    int start = selection.startIndex;
                    int end = selection.endIndex;
                    // Bounds start at the opposite integer extremes, so the first glyph replaces
                    // them. The box is in unscaled glyph coordinates, and showAt receives it with
                    // a 40 dp value.
                    Rect dest = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
                    for (int i = start; i <= end; i++)
                    {
                        GlyphInfo glyphInfo = lineGlyphs.get(i);
                        dest.left = (int) Math.min(dest.left, glyphInfo.left);
                        dest.top = (int) Math.min(dest.top, glyphInfo.top);
                        dest.right = (int) Math.max(dest.right, glyphInfo.right);
                        dest.bottom = (int) Math.max(dest.bottom, glyphInfo.bottom);
                    }

                    int u = AppUtils.dpToPxDefault(40);
                    actionMenu.showAt(u, dest);
                    return true;
                }
                // Ending a pinch commits the zoom as lastScale and clears the anchors. The
                // relayout then makes onDraw take the stretch-and-rerender branch at the new
                // width.
                if (gestureState == GESTURE_PINCH)
                {
                    lastScale = scale;
                    scrollPosition = null;
                    scrollAdjust = null;
                    synchronized (this)
                    {
                        requestLayout();
                        invalidate();
                    }
                    gestureState = GESTURE_NONE;
                    return true;
                }
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mode == SELECTED)
                {
                    // Dragging either end point of a selection
                    final PointF drag = new PointF(event.getX(), event.getY());
                    // Keeps the scroll view from taking over the move while a handle is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);

                    // draggedHandle is 1 for the start handle and 2 for the end handle; any other
                    // value means no handle is held, and the move is consumed unchanged.
                    final boolean startDrag = selection.draggedHandle == 1;
                    GlyphInfo glyphInfo = null;

                    if (dragOffset == null)
                    {
                        // The drag offset is based on the location of the drag handle at the
                        // beginning of the drag, and prevents the selection from jumping when the
                        // user drags the handle to a new location
                        if (startDrag)
                        {
                            final RectF handle = selection.getStartHandle().getHandleBounds(scale);
                            // The start handle is anchored at its bottom center. The vertical
                            // offset uses the finger's down position, primaryTouch, not the
                            // current move point.
                            dragOffset =
                                    new PointF((handle.left + handle.right) / 2 - drag.x,
                                    handle.bottom - primaryTouch.y);
                        }
                        else if (selection.draggedHandle == 2)
                        {
                            final RectF handle = selection.getEndHandle().getHandleBounds(scale);
                            dragOffset =
                                    new PointF((handle.left + handle.right) / 2 - drag.x,
                                    handle.top - primaryTouch.y);
                        }
                        else return true;
                    }

                    PointF location = new PointF(dragOffset.x + drag.x,
                            dragOffset.y + drag.y);

                    // The "nearest" glyph is searched for only within a range that starts at the
                    // current selection index to make sure that start and end indexes cannot
                    // be reversed

                    if (startDrag)
                    {
                        // Searching only glyphs 0 to endIndex + 1 keeps the start handle from
                        // passing the end.
                        glyphInfo = content.nearestChar(location.x, location.y, scale, 0, selection.endIndex + 1);
                        if (glyphInfo != null)
                        {
                            int i = selection.lines.indexOf(glyphInfo);
                            selection.updateSelection(i, true);
                        }
                    }
                    else
                    {
                        // The end handle searches from startIndex to the end of the layout. If the
                        // found index still lands before the start, the two are swapped and
                        // draggedHandle flips, so the rest of the drag moves the other end.
                        glyphInfo = content.nearestChar(location.x, location.y, scale, selection.startIndex, content.buildLayout().size());
                        if (glyphInfo != null)
                        {
                            int i = selection.lines.indexOf(glyphInfo);
                            selection.endIndex = i;
                            if (selection.startIndex > selection.endIndex)
                            {
                                int t = selection.startIndex;
                                selection.startIndex = selection.endIndex;
                                selection.endIndex = t;
                                selection.draggedHandle = selection.draggedHandle == 2 ? 1 : 2;
                            }
                        }
                    }

                    if (glyphInfo != null)
                    {
                        invalidate();
                        return true;
                    }
                    return true;
                }
                else if (gestureState == GESTURE_PINCH)
                {
                    float spacing = pointerDistance(event);
                    if (spacing > 10f && startSpacing != 0f)
                    {
                        // Example: lastScale 1.5 with spacing going from 200 to 300 gives 2.25.
                        // Values outside minScale..maxScale, or within 0.05 of the current scale,
                        // are ignored, which limits relayouts.
                        float newScale = lastScale * (spacing / startSpacing);
                        if (newScale < minScale || newScale > maxScale || Math.abs(newScale - scale) <= 0.05)
                            return true;
                        synchronized (this)
                        {
                            scale = newScale;
                            requestLayout();
                            invalidate();
                        }
                        return true;
                    }
                    return true;
                }
                return false;

            case MotionEvent.ACTION_OUTSIDE:
                return false;
        }
        return false;
    }

    public final void updatePointers(final MotionEvent event)
    {
        // The PointF objects are reused across events; secondaryTouch goes back to null when fewer
        // than two pointers are down.
        if (primaryTouch == null)
        {
            primaryTouch = new PointF(event.getX(0), event.getY(0));
        }
        else primaryTouch.set(event.getX(0), event.getY(0));

        if (event.getPointerCount() >= 2)
        {
            if (secondaryTouch == null)
            {
                secondaryTouch = new PointF(event.getX(1), event.getY(1));
            }
            else secondaryTouch.set(event.getX(1), event.getY(1));
        }
        else
        {
            secondaryTouch = null;
        }
    }

    public final void setMode(int mode)
    {
        // Only SELECTING and SELECTED show the scroll bars and set the scroll view's
        // selectionActive flag; SELECT turns both off.
        this.mode = mode;

        final TwoDScrollView scrollView = getScrollView();
        final boolean scrollEnabled = mode == SELECTING || mode == SELECTED;

        scrollView.setHorizontalScrollBarEnabled(scrollEnabled);
        scrollView.setVerticalScrollBarEnabled(scrollEnabled);
        scrollView.selectionActive = scrollEnabled;
    }
}
