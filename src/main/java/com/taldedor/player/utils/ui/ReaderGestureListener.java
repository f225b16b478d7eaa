/*
 * Turns double taps, long presses and confirmed single taps into reader actions on one of two page
 * views, chosen by the kind given at construction. Every handler first switches on kind. Kind 0
 * works on the ReadPageView inside a TwoDScrollView, using a glyph layout rebuilt from PageContent
 * and the view's scale. Any other kind works on a TaldeDorView whose page already holds its
 * glyphs. Double tap opens an image or reopens the activity at a sentence, and long press marks a
 * span around the touched glyph. Single tap tests links or footnote marks, then notes, then
 * highlights, before falling back to performClick; mode, selection and actionMenu live on the
 * views and are set and cleared here.
 */
package com.taldedor.player.utils.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Link;
import com.artifex.mupdf.fitz.Location;
import com.taldedor.book.TaldeDorView;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.fragment.LocalContentNoteTabFragment;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.widget.ActionMenu;
import com.taldedor.player.widget.BookBlock;
import com.taldedor.player.widget.BookImageBlock;
import com.taldedor.player.widget.GlyphInfo;
import com.taldedor.player.widget.GlyphRun;
import app.reader.BookContent;
import app.reader.ContentType2;
import app.reader.PageContent;
import app.reader.TextIndex;
import app.reader.ViewHint;
import app.reader.highlight.AnnotateRunnable;
import app.reader.highlight.AnnotateSaveRunnable;
import app.reader.highlight.DeleteAnnotateListener;
import app.reader.highlight.DeleteAnnotationListener;
import app.reader.highlight.ReadPageView;
import app.dialog.DetailDialog;
import app.callbacks.AppDatabase;

import ir.ac.samt.bookreader.R;

import java.util.List;

/**
 * Holds only the two final fields, so every piece of state these handlers change lives on the
 * view.
 */
public final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

    // 0: view is a TwoDScrollView hosting a ReadPageView; otherwise an TaldeDorView
    public final int kind;
    /**
     * Each handler casts this to TwoDScrollView or TaldeDorView according to kind, so a mismatched
     * pair throws ClassCastException on the first gesture.
     */
    public final View view;

    /**
     * kind decides the branch in every handler. 0 requires a TwoDScrollView whose first child is a
     * ReadPageView; any other value requires an TaldeDorView.
     */
    public ReaderGestureListener(View view, int kind) {

        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Returns true only when the gesture was used: a task posted for a loaded ReadPageView, or
        // a tap on an image block, even one whose decoding failed.
        switch (kind) {

            case 0: {

                View child = ((TwoDScrollView) view).getChildAt(0);
                if (child != null && child instanceof ReadPageView) {

                    ReadPageView rpv = (ReadPageView) child;
                    // Without loaded content there is nothing to act on, so the double tap is left
                    // unhandled.
                    if (rpv.content != null) {

                        // The task is posted to the scroll view's message queue rather than run
                        // here, so it executes after the current touch event has been dispatched.
                        rpv.getScrollView().post(new androidx.activity.DelayedTask(rpv, 17));
                        return true;

                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }

            default: {

                TaldeDorView v = (TaldeDorView) view;
                if (v.page != null) {

                    final BookBlock element = v.getTouchedElement();
                    if (element != null) {

                        if (element instanceof BookImageBlock) {
                            // Any exception from decoding or from showImage is caught here, so a
                            // bad image still ends in true and the gesture counts as consumed.
                            try {

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPurgeable = true;
                                BookImageBlock imageBlock = (BookImageBlock) element;
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBlock.getImage(), 0, imageBlock.getImage().length, options);
                                AppDatabase.showImage(v.activity, bitmap);

                            } catch (Exception e2) {
                                e2.getLocalizedMessage();
                            }

                            return true;
                        } else if (element instanceof GlyphInfo) {

                            // The glyph's source is looked up in page.runs; List.indexOf gives -1
                            // when it is absent, and that value is still sent as sentenceIndex.
                            final TextIndex source = ((GlyphInfo) element).source;
                            AvaaActivity activity = v.activity;
                            Intent intent = new Intent(activity, activity.getClass());
                            // v.page.orientation serves as the page index here, as it also does
                            // for the note and highlight lookups in onSingleTapConfirmed.
                            intent.putExtra("pageIndex", v.page.orientation);
                            intent.putExtra("sentenceIndex", v.page.runs.indexOf(source));
                            // With CLEAR_TOP and SINGLE_TOP, activities above an existing instance
                            // of this activity are cleared and that instance receives the intent
                            // through onNewIntent; the handler still returns false.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            v.activity.startActivity(intent);
                            return false;
                        } else {
                            return false;
                        }

                    } else {
                        return false;
                    }

                } else {
                    return false;
                }
            }
        }
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // A selection starts only when the view's mode is neither 2 nor 3; the handler then sets
        // mode 2 and marks a span, and both branches end by calling the superclass handler.
        switch (kind) {

            case 0: {

                View child = ((TwoDScrollView) view).getChildAt(0);
                if (child != null && child instanceof ReadPageView) {

                    ReadPageView rpv = (ReadPageView) child;
                    if (rpv.content != null) {
                        // A long press while mode is 2 or 3 leaves the view's state unchanged.
                        if (rpv.mode != 2 && rpv.mode != 3) {

                            GlyphInfo target = rpv.findItemAt();
                            if (target != null) {

                                // Mode becomes 2 as soon as a glyph is hit, before the index
                                // check, so it stays 2 even when the glyph is missing from the
                                // rebuilt layout.
                                rpv.setMode(2);
                                final List<GlyphInfo> glyphs = rpv.content.buildLayout();
                                int targetIndex = glyphs.indexOf(target);
                                if (targetIndex != -1) {

                                    // Both ends start at the page's first and last glyph and are
                                    // narrowed at the nearest break, so a glyph with a break on
                                    // both neighbours selects only itself.
                                    int leftIndex = 0;
                                    int rightIndex = glyphs.size() - 1;

                                    // Extend the selection to the glyphs of the same line up to a word break
                                    for (int index = targetIndex - 1; index >= 0; --index) {
                                        GlyphInfo glyphInfo = glyphs.get(index);
                                        if (target.top != glyphInfo.top || target.bottom != glyphInfo.bottom
                                                || glyphInfo.hyphenated) {
                                            leftIndex = index + 1;
                                            break;
                                        }
                                    }

                                    // The right walk mirrors the left one. With target 5, glyph 6
                                    // on the line and glyph 7 on the next line, rightIndex is 6,
                                    // so the span is 4..6. The target itself is never tested, so a
                                    // hyphenated target is still included.
                                    for (int index = targetIndex + 1; index < glyphs.size(); ++index) {
                                        GlyphInfo glyphInfo = glyphs.get(index);
                                        if (target.top != glyphInfo.top || target.bottom != glyphInfo.bottom
                                                || glyphInfo.hyphenated) {
                                            rightIndex = index - 1;
                                            break;
                                        }
                                    }

                                    // The handle and end are reset before updateSelection, and
                                    // endIndex is written after it, so the final span is
                                    // leftIndex..rightIndex whatever that call leaves in endIndex.
                                    rpv.selection.draggedHandle = 0;
                                    rpv.selection.endIndex = 0;
                                    rpv.selection.updateSelection(leftIndex, false);
                                    rpv.selection.endIndex = rightIndex;
                                    rpv.invalidate();
                                }
                            }
                        }
                    }
                }

                super.onLongPress(e);
                return;
            }

            default: {

                TaldeDorView v = (TaldeDorView) view;
                if (v.page != null) {
                    if (v.mode != 2 && v.mode != 3) {

                        final BookBlock element = v.getTouchedElement();
                        if (element != null && element instanceof GlyphInfo) {

                            // As in the other branch, mode switches to 2 before the glyph's
                            // position on the page is checked.
                            v.mode = 2;
                            int targetIndex = v.page.glyphs.indexOf(element);
                            if (targetIndex != -1) {

                                // Select the whole run the touched glyph belongs to
                                GlyphRun run = ((GlyphInfo) element).run;
                                GlyphInfo firstGlyph = (GlyphInfo) run.glyphs.get(0);
                                GlyphInfo lastGlyph = (GlyphInfo) android.support.v4.media.a_2.g(run.glyphs, 1);

                                v.selection.draggedHandle = 0;
                                v.selection.endIndex = 0;
                                // Both run ends are mapped back to positions in page.glyphs with
                                // indexOf, which gives -1 for a glyph that is not on this page.
                                v.selection.updateSelection(v.page.glyphs.indexOf(firstGlyph), false);
                                v.selection.endIndex = v.page.glyphs.indexOf(lastGlyph);
                                v.invalidate();
                            }
                        }
                    }
                }

                super.onLongPress(e);
                return;
            }
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Every path returns true; a tap that matches nothing while no action menu is open ends in
        // performClick on the page view.
        switch (kind) {

            case 0: {

                TwoDScrollView scrollView = (TwoDScrollView) view;
                View child = scrollView.getChildAt(0);
                if (child != null && child instanceof ReadPageView) {

                    // The event arrives in scroll view coordinates. Adding the scroll offset and
                    // subtracting the child's position moves it into the ReadPageView's own
                    // coordinates before updatePointers reads it. Example: with scrollY 500 and
                    // child top 0, event y 100 becomes 600.
                    e.offsetLocation(scrollView.getScrollX() - child.getLeft(),
                            scrollView.getScrollY() - child.getTop());
                    ReadPageView rpv = (ReadPageView) child;
                    rpv.updatePointers(e);

                    // An open action menu turns the tap into a dismissal: every hit test is
                    // skipped and the reference is cleared further down.
                    if (rpv.actionMenu == null) {

                        final AvaaActivity activity = rpv.activity;
                        final PageContent content = rpv.content;
                        boolean eventHandled = false;

                        if (content != null) {

                            if (content.links != null && rpv.primaryTouch != null) {

                                // The touch point is divided by the zoom so it can be compared
                                // with link bounds in unscaled page units, and min/max accepts
                                // bounds given in either corner order. Example: scale 2 and touch
                                // x 300 give 150, which falls inside a link spanning 100..160.
                                final float zoom = rpv.scale;
                                final float x = rpv.primaryTouch.x / zoom;
                                final float y = rpv.primaryTouch.y / zoom;
                                final int slop = AppUtils.dpToPxDefault(10);
                                // The first link whose slop-widened box holds the point wins, and
                                // the break below ends the loop, so overlapping links resolve in
                                // list order.
                                for (Link link : content.links) {
                                    if (x >= Math.min(link.bounds.x0, link.bounds.x1) - slop
                                            && x <= Math.max(link.bounds.x0, link.bounds.x1) + slop
                                            && y >= Math.min(link.bounds.y0, link.bounds.y1) - slop
                                            && y <= Math.max(link.bounds.y0, link.bounds.y1) + slop) {

                                        if (link.isExternal()) {
                                            final Uri uri = Uri.parse(link.uri);
                                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                            // A failure to start the viewer, such as no app for
                                            // the URI, is swallowed, and the tap still counts as
                                            // handled.
                                            try {
                                                activity.startActivity(intent);
                                            } catch (Exception ignored) {

                                            }
                                            eventHandled = true;

                                        } else {

                                            // Internal link: resolve the target page inside the document
                                            final BookContent book = content.book;
                                            final String uri = link.uri;
                                            // pageIndex stays 0 when the book is neither PDF nor
                                            // EPUB, has no document, or the link does not resolve,
                                            // so such links relaunch with pageIndex 0.
                                            int pageIndex = 0;
                                            if (book.type == ContentType2.Pdf || book.type == ContentType2.Epub) {
                                                final Document document = book.document;
                                                if (document != null) {
                                                    final Location location = document.resolveLink(uri);
                                                    if (location != null) {
                                                        pageIndex = book.document.pageNumberFromLocation(location);
                                                    }
                                                }
                                            }
                                            // This is the same CLEAR_TOP and SINGLE_TOP relaunch
                                            // as in onDoubleTap, carrying only pageIndex.
                                            Intent intent = new Intent(activity, activity.getClass());
                                            intent.putExtra("pageIndex", pageIndex);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            activity.startActivity(intent);
                                            eventHandled = true;
                                        }

                                        break;
                                    }
                                }
                            }

                            if (!eventHandled) {

                                // Tap on the note icon drawn after an annotation
                                final List<GlyphInfo> glyphs = content.buildLayout();
                                // Notes are fetched by content.pageIndex; a note whose end lies
                                // past this layout is skipped, so glyphs.get cannot go out of
                                // range.
                                for (Annotate annotate : (List<Annotate>) content.book.getNotes(content.pageIndex)) {
                                    if (annotate.end < glyphs.size()) {

                                        // A note counts as horizontal when its first glyph and the
                                        // next share a top and the next lies further right; a note
                                        // starting on the layout's last glyph counts as not
                                        // horizontal.
                                        boolean isHorizontal = (annotate.start + 1) < glyphs.size()
                                                && glyphs.get(annotate.start).top == glyphs.get(annotate.start + 1).top
                                                && glyphs.get(annotate.start).left < glyphs.get(annotate.start + 1).left;

                                        final GlyphInfo lastGlyph = glyphs.get(annotate.end);
                                        final int padding = AppUtils.dpToPxDefault(20);
                                        // The icon box is sized from the last glyph's height at
                                        // the current scale. Example: height 20 at scale 1 gives
                                        // iconSize 30. iconBottom is 30/4 = 7 by integer division
                                        // when horizontal, otherwise 30/3*2 = 20, and iconCenter
                                        // is 15.
                                        final int iconSize = (int) (lastGlyph.getHeight() * 1.5 * rpv.scale);
                                        final float iconBottom = isHorizontal ? iconSize / 4 : iconSize / 3 * 2;
                                        final float iconCenter = iconSize / 2;

                                        // The box is centred vertically on the glyph's top edge
                                        // and anchored to its right edge when horizontal, to its
                                        // left edge otherwise, then grown by the padding on every
                                        // side. With the numbers above and a top of 100, the box's
                                        // top is 85 minus the padding, and its height is 30 plus
                                        // twice the padding.
                                        int top = (int) (lastGlyph.top * rpv.scale - iconCenter) - padding;
                                        int left = (int) ((isHorizontal
                                                ? lastGlyph.right * rpv.scale - iconBottom
                                                : lastGlyph.left * rpv.scale - iconBottom)
                                        ) - padding;

                                        int right = left + iconSize + padding * 2;
                                        int bottom = top + iconSize + padding * 2;

                                        // Unlike in the link test, the touch point stays in scaled
                                        // coordinates here, matching a box built from glyph
                                        // positions multiplied by rpv.scale.
                                        if (rpv.primaryTouch.y >= top && rpv.primaryTouch.y <= bottom
                                                && rpv.primaryTouch.x >= left && rpv.primaryTouch.x <= right) {
                                            // Only the first note whose box holds the touch opens
                                            // its dialog.
                                            LocalContentNoteTabFragment.showNoteDialog(activity, annotate, new AnnotateSaveRunnable(rpv, annotate, 0));
                                            eventHandled = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (!eventHandled) {

                                // Tap on a highlighted text opens its action menu
                                final GlyphInfo target = rpv.findItemAt();
                                if (target != null) {

                                    final List<GlyphInfo> glyphs2 = content.buildLayout();
                                    int targetIndex = glyphs2.indexOf(target);
                                    if (targetIndex != -1) {
                                        for (Annotate annotate2 : (List<Annotate>) content.book.getHighlights(content.pageIndex)) {
                                            if (annotate2.start <= targetIndex && targetIndex <= annotate2.end) {

                                                // The menu is built only when both ends fit the
                                                // layout; a highlight that matches but overruns the
                                                // layout still consumes the tap without showing a
                                                // menu.
                                                if (annotate2.start < glyphs2.size() && annotate2.end < glyphs2.size()) {

                                                    // The menu offers only delete, wired to
                                                    // DeleteAnnotationListener for this highlight;
                                                    // prepare runs after the items are set and before
                                                    // showAt.
                                                    rpv.actionMenu = new ActionMenu(rpv);
                                                    rpv.actionMenu.setLayout(R.layout.qa_read_actions);
                                                    rpv.actionMenu.listener = new DeleteAnnotationListener(rpv, annotate2);
                                                    rpv.actionMenu.showItems(R.id.btnDelete);
                                                    rpv.actionMenu.hideItems(R.id.imgHighlight, R.id.imgNote, R.id.btnGoogleSearch,
                                                            R.id.btnWikiSearch, R.id.btnTranslate, R.id.btnShare,
                                                            R.id.btnCopyClipboard);
                                                    rpv.actionMenu.prepare();

                                                    // The bounds start inverted at MAX/MIN so the first
                                                    // glyph sets all four sides, and the loop then grows
                                                    // them to the union of every glyph rectangle in the
                                                    // highlight.
                                                    android.graphics.Rect selectionBounds = new android.graphics.Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
                                                            Integer.MIN_VALUE, Integer.MIN_VALUE);
                                                    for (int pos = annotate2.start; pos <= annotate2.end; ++pos) {
                                                        GlyphInfo pointInfo = glyphs2.get(pos);
                                                        selectionBounds.left = (int) Math.min(selectionBounds.left,
                                                                pointInfo.left);
                                                        selectionBounds.top = (int) Math.min(selectionBounds.top,
                                                                pointInfo.top);
                                                        selectionBounds.right = (int) Math.max(selectionBounds.right,
                                                                pointInfo.right);
                                                        selectionBounds.bottom = (int) Math.max(selectionBounds.bottom,
                                                                pointInfo.bottom);
                                                    }

                                                    rpv.actionMenu.showAt(AppUtils.dpToPxDefault(5), selectionBounds);
                                                }

                                                eventHandled = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!eventHandled) {
                            // A tap that hits nothing, including every tap while content is null,
                            // goes to performClick and returns at once, before the menu reset
                            // below.
                            rpv.performClick();
                            return true;
                        }
                    }

                    // This is reached when a menu was open at the time of the tap, or when a link,
                    // note or highlight took the tap; actionMenu is set to null in both cases.
                    rpv.actionMenu = null;
                }

                return true;
            }

            default: {

                TaldeDorView v = (TaldeDorView) view;
                if (v.actionMenu == null) {

                    // TaldeDorView glyph coordinates are compared with the raw event point, with
                    // no scroll or zoom adjustment.
                    final float x = e.getX();
                    final float y = e.getY();
                    if (v.page != null) {

                        // Tap on a footnote mark shows the footnote text
                        final List<ViewHint> stars = v.page.collectGlyphs();
                        for (ViewHint glyphInfo : stars) {

                            // Half of dpToPxDefault(48) pads each side of the mark, so even a
                            // small mark gets a box about 48 dp wider and taller than itself.
                            final int padding = AppUtils.dpToPxDefault(48) / 2;
                            final float top = glyphInfo.view.top - padding;
                            final float bottom = glyphInfo.view.bottom + padding;
                            final float left = glyphInfo.view.left - padding;
                            final float right = glyphInfo.view.right + padding;
                            // The negated comparisons skip any mark whose padded box misses the
                            // point; the first mark that holds it shows its label and ends the
                            // tap.
                            if (!(y >= top) || !(y <= bottom) || !(x >= left) || !(x <= right))
                                continue;

                            // The dialog shows the mark's label as its message, with its actions
                            // hidden and only a neutral close button.
                            DetailDialog detailDialog = new DetailDialog(v.activity);
                            detailDialog.title = v.activity.getString(R.string.product_lbl_footnote);
                            detailDialog.iconRes = R.drawable.star;
                            detailDialog.message = glyphInfo.label;
                            detailDialog.hideActions = true;
                            detailDialog.neutralText = v.activity.getString((R.string.public_lbl_close));
                            detailDialog.show();
                            v.actionMenu = null;
                            return true;
                        }

                        final List<GlyphInfo> glyphs = v.page.glyphs;
                        // Notes come from the BookContent in page.settings.context, indexed by
                        // page.orientation, and are hit-tested with the same padding around each
                        // note's last glyph.
                        for (Annotate annotate : (List<Annotate>) ((BookContent) v.page.settings.context).getNotes(v.page.orientation)) {
                            if (annotate.end < glyphs.size()) {

                                final GlyphInfo lastGlyph = glyphs.get(annotate.end);
                                final int padding = AppUtils.dpToPxDefault(48) / 2;
                                final float top = lastGlyph.top - padding;
                                final float bottom = lastGlyph.bottom + padding;
                                final float left = lastGlyph.left - padding;
                                final float right = lastGlyph.right + padding;
                                if (y >= top && y <= bottom && x >= left && x <= right) {

                                    LocalContentNoteTabFragment.showNoteDialog(v.activity, annotate, new AnnotateRunnable(v, annotate, 0));
                                    v.actionMenu = null;
                                    return true;
                                }
                            }
                        }

                        // Highlights are checked last, so a tap on a footnote mark or a note's
                        // last glyph inside a highlight opens the footnote or the note instead.
                        final BookBlock element = v.getTouchedElement();
                        if (element != null && element instanceof GlyphInfo) {

                            final int targetIndex = v.page.glyphs.indexOf(element);
                            if (targetIndex != -1) {
                                for (Annotate annotate : (List<Annotate>) ((BookContent) v.page.settings.context).getHighlights(v.page.orientation)) {
                                    if (annotate.start <= targetIndex && targetIndex <= annotate.end) {

                                        final List<GlyphInfo> pageGlyphs = v.page.glyphs;
                                        // As in the ReadPageView branch, a highlight that overruns
                                        // the page still consumes the tap but shows no menu.
                                        if (annotate.start < pageGlyphs.size() && annotate.end < pageGlyphs.size()) {

                                            v.actionMenu = new ActionMenu(v);
                                            v.actionMenu.setLayout(R.layout.qa_read_actions);
                                            v.actionMenu.listener = new DeleteAnnotateListener(v, annotate);
                                            v.actionMenu.showItems(R.id.btnDelete);
                                            v.actionMenu.hideItems(R.id.imgHighlight, R.id.imgNote, R.id.btnGoogleSearch,
                                                    R.id.btnWikiSearch, R.id.btnTranslate, R.id.btnShare,
                                                    R.id.btnCopyClipboard);
                                            v.actionMenu.prepare();

                                            // The union is built as in the ReadPageView branch,
                                            // but from page.glyphs positions with no scale
                                            // applied.
                                            final android.graphics.Rect selectionBounds = new android.graphics.Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
                                                    Integer.MIN_VALUE, Integer.MIN_VALUE);
                                            for (int pos = annotate.start; pos <= annotate.end; ++pos) {
                                                final GlyphInfo pointInfo = pageGlyphs.get(pos);
                                                selectionBounds.left = (int) Math.min(selectionBounds.left,
                                                        pointInfo.left);
                                                selectionBounds.top = (int) Math.min(selectionBounds.top, pointInfo.top);
                                                selectionBounds.right = (int) Math.max(selectionBounds.right,
                                                        pointInfo.right);
                                                selectionBounds.bottom = (int) Math.max(selectionBounds.bottom,
                                                        pointInfo.bottom);
                                            }

                                            v.actionMenu.showAt(AppUtils.dpToPxDefault(5), selectionBounds);
                                        }

                                        v.actionMenu = null;
                                        return true;
                                    }
                                }
                            }
                        }
                    }

                    // Nothing matched, so the tap becomes a view click, and the handler then
                    // returns true like every other path.
                    v.performClick();

                } else {
                    // With a menu open, the tap only clears the reference; no hit test and no
                    // click are made.
                    v.actionMenu = null;
                }

                return true;
            }
        }
    }
}
