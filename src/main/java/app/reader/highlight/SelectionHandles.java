/*
 * Draws and edits a text selection over a page's list of glyph boxes, where startIndex and
 * endIndex are inclusive indexes into lines. drawSelection merges the glyphs between them into one
 * rectangle per visual line, fills each rectangle, then centers the up and down handle bitmaps in
 * the start and end handle bounds. hitTestHandle records in draggedHandle which handle a touch
 * lands on. updateSelection moves the start, refreshes sameLine and, when a drag carries the start
 * past the end, swaps both ends and the dragged handle.
 */
package app.reader.highlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.widget.GlyphInfo;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

public final class SelectionHandles {

    //handles drawables
    public final Bitmap handleUpBitmap;
    public final Bitmap handleDownBitmap;

    /**
     * Every element is cast to GlyphInfo, so the list must hold only glyph boxes in page order.
     */
    public final List lines;
    public final Paint highlightPaint;
    public final boolean isRtl;
    /**
     * Passed to both handles; updateSelection sets it from the start glyph and the glyph after it.
     */
    public boolean sameLine = false;

    //start and end of selection are index in lines container
    //which holds coordinates of characters of page
    public int startIndex;
    public int endIndex;
    /**
     * 1 means the start handle and 2 the end handle; set by hitTestHandle and flipped by
     * updateSelection.
     */
    public int draggedHandle;

    /**
     * Both bitmaps are decoded once here. The highlight color is the Blue resource, with a
     * constant added to the color value only in right-to-left mode.
     */
    public SelectionHandles(List lines, boolean rightToLet) {

        this.handleUpBitmap = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.handle_up);
        this.handleDownBitmap = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.handle_down);
        this.lines = lines;
        this.highlightPaint = new Paint();
        this.isRtl = rightToLet;
        this.highlightPaint.setColor(((Context) AppSettings.getInstance().context)
                .getResources().getColor(R.color.Blue) + (rightToLet ? 0x64000000 : 0));
    }

    // Merges consecutive characters on the same line into one rectangle each
    public static ArrayList mergeRects(float scale, List list, int start, int end) {
        ArrayList arrayList = new ArrayList();
        // Both bounds are inclusive; when start exceeds end the list comes back empty.
        for (; start <= end; start++) {
            GlyphInfo charInfo = (GlyphInfo) list.get(start);
            float left = charInfo.left;
            float right = charInfo.right;
            float top = charInfo.top;
            float bottom = charInfo.bottom;
            for (int next = start + 1; next <= end; ++next) {
                GlyphInfo nextInfo = (GlyphInfo) list.get(next);
                // A glyph joins the run only if its top and bottom are both within a third of the
                // first glyph's height of that first glyph's. For example, a first glyph with top
                // 10 and bottom 40 (height 30) accepts top 15 and bottom 38, but breaks at top 50.
                if (!(Math.abs(charInfo.top - nextInfo.top) < charInfo.getHeight() / 3.0f) || !(Math.abs(charInfo.bottom - nextInfo.bottom) < charInfo.getHeight() / 3.0f)) {
                    break;
                }
                left = Math.min(left, nextInfo.left);
                right = Math.max(right, nextInfo.right);
                top = Math.min(top, nextInfo.top);
                bottom = Math.max(bottom, nextInfo.bottom);
                // Moving start to the merged glyph makes the outer increment resume after the run,
                // so each glyph falls into exactly one rectangle.
                start = next;
            }
            arrayList.add(new RectF(left * scale, top * scale, right * scale, bottom * scale));
        }
        return arrayList;
    }

    public final SelectionHandle getStartHandle() {
        GlyphInfo charInfo = (GlyphInfo) lines.get(startIndex);
        // The handle type depends only on isRtl; the end handle mirrors this with its own pair of
        // types.
        return new SelectionHandle((isRtl ? 3 : 1), charInfo , sameLine);
    }

    public final SelectionHandle getEndHandle() {
        GlyphInfo charInfo = (GlyphInfo) lines.get(endIndex);
        return new SelectionHandle((isRtl ? 4 : 2), charInfo , sameLine);
    }

    public final void drawSelection(Canvas canvas, float scale) {

        // Padding of 2dp in pixels, applied around every merged rectangle.
        int dpToPxDefault = AppUtils.dpToPxDefault(2);

        ArrayList roundRects = mergeRects(scale, lines, startIndex, endIndex);
        int size = roundRects.size();
        int index = 0;
        while (index < size) {
            Object object = roundRects.get(index);
            index++;
            RectF charInfo = (RectF) object;

            // Each rectangle widens by 2dp on both sides. In left-to-right mode its top also rises
            // by 4dp and its bottom drops by 12dp; right-to-left keeps the merged top and bottom.
            canvas.drawRect(charInfo.left - dpToPxDefault, charInfo.top - (isRtl ? 0 : dpToPxDefault) * 2, charInfo.right + dpToPxDefault, charInfo.bottom + (isRtl ? 0 : dpToPxDefault) * 6, this.highlightPaint);
        }
        Paint paint = new Paint();
        this.highlightPaint.setStrokeWidth(3.0f);
        RectF rectF = getStartHandle().getHandleBounds(scale);
        // Offsetting by half the size difference centers the bitmap inside the handle bounds.
        canvas.drawBitmap(this.handleUpBitmap, rectF.left + ((rectF.width() - this.handleUpBitmap.getWidth()) / 2.0f), rectF.top + ((rectF.height() - this.handleUpBitmap.getHeight()) / 2.0f), paint);
        RectF rectF2 = getEndHandle().getHandleBounds(scale);
        canvas.drawBitmap(this.handleDownBitmap, rectF2.left + ((rectF2.width() - this.handleUpBitmap.getWidth()) / 2.0f), rectF2.top + ((rectF2.height() - this.handleUpBitmap.getHeight()) / 2.0f), paint);
    }

    public final boolean hitTestHandle(PointF pointF, float scale) {
        // The start handle is tested first, so where both bounds contain the point the start wins;
        // a miss leaves draggedHandle unchanged.
        if (getStartHandle().getHandleBounds(scale).contains(pointF.x, pointF.y)) {
            draggedHandle = 1;
            return true;
        } else if (getEndHandle().getHandleBounds(scale).contains(pointF.x, pointF.y)) {
            draggedHandle = 2;
            return true;
        } else {
            return false;
        }
    }

    public final void updateSelection(int newStart, boolean isDragging) {
        this.startIndex = newStart;
        // Stays true when newStart is the last glyph; otherwise the next glyph must have the same
        // top and a greater left.
        sameLine = true;
        int nextChar = newStart + 1;
        if (nextChar < lines.size()) {
            GlyphInfo charInfo = (GlyphInfo) lines.get(newStart);
            GlyphInfo charInfo2 = (GlyphInfo) lines.get(nextChar);
            sameLine = charInfo.top == charInfo2.top && charInfo.left < charInfo2.left;
        }
        // Only a drag past endIndex swaps. With endIndex 10 and newStart 14 the result is start
        // 10, end 14, and draggedHandle 2 becomes 1 while any other value becomes 2.
        if (isDragging && newStart > this.endIndex) {
            int tmpStartIdx = startIndex;
            startIndex = this.endIndex;
            endIndex = tmpStartIdx;
            int i = 2;
            if (draggedHandle == 2) {
                i = 1;
            }
            draggedHandle = i;
        }

    }
}
