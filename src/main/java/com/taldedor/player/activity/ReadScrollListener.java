/*
 * Watches the reading list's scrolling to stop a leftover scroll animation when the user starts
 * dragging and, once scrolling settles, to end auto-scroll, run an extra step for Epub books and
 * update the current page.
 */
package com.taldedor.player.activity;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.BookContent;
import app.reader.ContentType2;

public final class ReadScrollListener extends RecyclerView.OnScrollListener {

    public final ReadActivity activity;
    public int scrollY;

    public ReadScrollListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        ReadActivity rv = activity;
        // State 1 is RecyclerView's dragging state and 0 its idle state; other states are ignored.
        if (newState == 1) {
            if (!rv.scroller.isFinished()) {
                rv.scroller.forceFinished(true);
            }
        } else if (newState == 0) {
            if (!rv.isAudioBook && rv.autoScroll) {
                rv.setAutoScroll(false);
            }
            BookContent bC = rv.book;
            if (bC != null && bC.type == ContentType2.Epub) {
                rv.pagesList.post(new androidx.activity.PostedTask(this, 11));
            }
            ReadActivity.updatePageFromScroll(rv);
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy == 0) {
            return;
        }
        // Only the last non-zero vertical delta is kept, not a running total, so its sign gives
        // the most recent scroll direction.
        scrollY = dy;
    }
}
