package app.reader.cache;

import android.util.SparseArray;

import app.pages.PageLoadListener;
import app.reader.BookContent;
import app.reader.ContentType2;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.widget.TextRenderer;

import java.util.ArrayList;

/**
 * Loads the pages of one book in the background and keeps them: a PageContent for PDF and EPUB,
 * a TextRenderer (the page's blocks, laid out later by the view) for the other types. Only the
 * main thread calls in; the page itself is read by PlayerApp.executeAsync.
 */
public final class ChapterLoader {
    /** Pages kept at most; the one farthest from a newly loaded page goes first. */
    public static final int MAX_PAGES = 24;

    public final BookContent book;
    /** page index -> loaded page */
    public final SparseArray pages = new SparseArray();
    /** page index -> listeners waiting for a load that is running */
    public final SparseArray waiting = new SparseArray();
    /** Told once, after the listeners, when pendingPage has loaded; then cleared. */
    public PageLoadListener pendingCallback;
    public int pendingPage = -1;

    public ChapterLoader(BookContent book) {
        this.book = book;
    }

    /** The loaded page, or null. */
    public final Object getCachedPage(int page) {
        return pages.get(page);
    }

    /** The loaded text page, or null when it is not loaded or is a document page. */
    public final TextRenderer getPage(int page) {
        Object content = pages.get(page);
        return content instanceof TextRenderer ? (TextRenderer) content : null;
    }

    /**
     * Loads a page unless it is loaded already, then tells listener. A page that is already loading
     * is not read twice: the listener waits for that load. loading (may be null) runs while the
     * page is read.
     */
    public final void loadPage(final int page, StartStopListener loading, PageLoadListener listener) {
        Object content = pages.get(page);
        if (content != null) {
            if (listener != null)
                listener.onPageLoaded(content instanceof TextRenderer ? (TextRenderer) content : null);
            return;
        }
        ArrayList listeners = (ArrayList) waiting.get(page);
        if (listeners != null) {
            if (listener != null)
                listeners.add(listener);
            return;
        }
        listeners = new ArrayList();
        if (listener != null)
            listeners.add(listener);
        waiting.put(page, listeners);
        final Object[] result = new Object[1];
        PlayerApp.executeAsync(loading, new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = readPage(page);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                pageLoaded(page, result[0]);
            }
        });
    }

    /** Reads a page; runs in the background. */
    public final Object readPage(int page) throws Exception {
        if (book.type == ContentType2.Pdf || book.type == ContentType2.Epub)
            return book.loadPage(page);
        AppSettings blocks = book.createAudioRequest(page);
        return blocks == null ? null : new TextRenderer(blocks, book.type, page);
    }

    /** Keeps the page and tells the listeners waiting for it. A failed load tells nobody. */
    public final void pageLoaded(int page, Object content) {
        ArrayList listeners = (ArrayList) waiting.get(page);
        waiting.remove(page);
        if (content == null)
            return;
        if (pages.size() >= MAX_PAGES) {
            int farthest = 0;
            for (int i = 1; i < pages.size(); i++)
                if (Math.abs(pages.keyAt(i) - page) > Math.abs(pages.keyAt(farthest) - page))
                    farthest = i;
            pages.removeAt(farthest);
        }
        pages.put(page, content);
        TextRenderer renderer = content instanceof TextRenderer ? (TextRenderer) content : null;
        if (listeners != null)
            for (Object listener : listeners)
                ((PageLoadListener) listener).onPageLoaded(renderer);
        if (pendingCallback != null && pendingPage == page) {
            PageLoadListener callback = pendingCallback;
            pendingCallback = null;
            callback.onPageLoaded(renderer);
        }
    }
}
