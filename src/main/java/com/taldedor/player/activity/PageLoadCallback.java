package com.taldedor.player.activity;

import com.google.android.exoplayer2.video.VideoRendererEventListener;

import app.reader.cache.ChapterLoader;
import app.reader.BookContent;

/**
 * Switched on kind:
 * 0 - hands a loaded book to a ReadActivity and reopens it at the given location
 * otherwise - forwards the argument and position to a video event dispatcher
 */

public final class PageLoadCallback implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;
    public final long position;

    public PageLoadCallback(Object target, Object argument, long position, int kind) {

        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.position = position;
    }

    @Override
    public final void run() {

        switch (kind) {

            case 0: {
                // Kind 0 expects target to be a ReadActivity and argument to be a BookContent. Any
                // other types throw ClassCastException here.
                final ReadActivity activity = (ReadActivity) target;
                final BookContent _book = (BookContent) argument;

                // The view is scrolled back to the top before the new book and its ChapterLoader
                // replace the old ones.
                activity.scrollToPosition(0, 1);
                activity.book = _book;
                activity.pageLoader = new ChapterLoader(_book);

                // The saved location becomes a page index, which goes on the intent as "pageIndex"
                // before loadBookView runs.
                final int pageIndex = _book.pageFromLocation(position);
                activity.getIntent().putExtra("pageIndex", pageIndex);

                activity.loadBookView();

                break;
            }

            default: {
                // Every kind other than 0 expects target to be an EventDispatcher.
                // The dispatcher stamps the render time itself, so position is not passed on.
                ((VideoRendererEventListener.EventDispatcher) target).renderedFirstFrame(argument);
                break;
            }
        }
    }
}
