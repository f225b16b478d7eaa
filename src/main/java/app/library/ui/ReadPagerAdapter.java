/*
 * Supplies book pages to a RecyclerView, one item per page of document. Pages come from the
 * ChapterLoader cache through getPage; a miss starts a load with a callback that carries the
 * position and this adapter. Each holder wraps its page view in a CardView with the reading
 * background, and clicks on the page are relayed to the RecyclerView through ClickRelay. A bind
 * with a non-empty payload only redraws the existing view instead of fetching the page again.
 */
package app.library.ui;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.BookContent;
import app.reader.PageContent;
import app.reader.cache.ChapterLoader;
import app.reader.highlight.ReadPageView;

import com.taldedor.book.TaldeDorView;
import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.LoadingAnimationController;
import com.taldedor.player.activity.PlaybackPositionCallback;
import com.taldedor.player.activity.ReadActivity;
import com.taldedor.player.utils.ui.ReaderGestureListener;
import com.taldedor.player.utils.ui.TwoDScrollView;
import com.taldedor.player.widget.TextRenderer;

import java.util.List;

/**
 * Book pages in a RecyclerView. fixedLayout selects the holder kind: a scrollable ReadPageView per
 * page, or an TaldeDorView. It must not change while holders exist, since binding reads only the
 * field of the current mode.
 */
public final class ReadPagerAdapter extends RecyclerView.Adapter {

    public ReadActivity activity;
    public ChapterLoader pageLoader;
    public LoadingAnimationController loadingController;
    public BookContent document;
    /**
     * When enabled is false, getPage returns only pages already cached and starts no loads.
     */
    public boolean enabled, fixedLayout;

    /**
     * Returns the cached page for pos or null. On a miss, and only when enabled, a load starts
     * with a callback carrying pos; any exception is printed and also yields null.
     */
    public final Object getPage(int pos) {
        ChapterLoader pc = pageLoader;
        try {
            Object page = pc.getCachedPage(pos);
            if (page != null)
                return page;
            else if (enabled)
                pc.loadPage(pos, loadingController, new PlaybackPositionCallback(pos, 2, this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        // The item count follows the document's page count, so every page position gets a cell.
        return document.getPageCount();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReadPageHolder rh = (ReadPageHolder) holder;
        // A page still loading comes back as null and is passed on as is.
        Object page = getPage(position);
        if (fixedLayout)
            rh.pageView.setContent((PageContent) page);
        else
            rh.bookView.setPage((TextRenderer) page);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pageKind) {
        ReadPageHolder holder;
        ReadActivity act = activity;
        if (fixedLayout) {
            // The flag passed is true when there is no inner document or when that document is
            // reflowable.
            final ReadPageView pageView = new ReadPageView(act, loadingController, document.document == null || document.document.isReflowable());
            final ReadPageHolder rh = new ReadPageHolder(new CardView(pageView.getContext(), null));
            rh.bookView = null;
            rh.pageView = pageView;
            TwoDScrollView sv = new TwoDScrollView(pageView.getContext());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height, so the
            // TwoDScrollView can scroll a taller page.
            sv.addView(pageView, -1, -2);
            CardView cv = (CardView) rh.itemView;
            cv.setRadius(4);
            cv.setCardBackgroundColor(AppSettings.getInstance().getReadingBackground());
            cv.setCardElevation(10);
            cv.setUseCompatPadding(true);
            cv.addView(sv, -1, -2);
            // Clicks on the page go to the RecyclerView itself through ClickRelay's performClick.
            pageView.setOnClickListener(new ClickRelay(parent, 0));
            holder = rh;
        } else {
            final TaldeDorView bookView = new TaldeDorView(act);
            bookView.touchPoint = new PointF();
            // The gesture detector and touch point are set before init, and the listener is bound
            // to this same view.
            bookView.gestureDetector = new GestureDetector(bookView.getContext(), new ReaderGestureListener(bookView, 1));
            bookView.init(act);
            final ReadPageHolder rh = new ReadPageHolder(new CardView(bookView.getContext(), null));
            rh.bookView = null;
            rh.pageView = null;
            CardView cv = (CardView) rh.itemView;
            cv.setRadius(4);
            cv.setCardBackgroundColor(AppSettings.getInstance().getReadingBackground());
            cv.setCardElevation(10);
            cv.setUseCompatPadding(true);
            cv.addView(bookView, -1, -2);
            rh.bookView = bookView;
            // Kind 1 here and kind 0 above take the same path in ClickRelay.
            bookView.setOnClickListener(new ClickRelay(parent, 1));
            holder = rh;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List chunks) {
        final ReadPageHolder rh = (ReadPageHolder) holder;
        // Any payload means the cell already shows the right page, so it is only redrawn; an empty
        // payload falls back to super, which performs the full bind.
        if (chunks.size() > 0) {
            if (fixedLayout)
                rh.pageView.invalidate();
            else
                rh.bookView.invalidate();
        } else
            super.onBindViewHolder(holder, position, chunks);
    }
}
