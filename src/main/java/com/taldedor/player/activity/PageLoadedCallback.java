package com.taldedor.player.activity;

import com.taldedor.player.widget.TextRenderer;

import app.pages.PageLoadListener;

/**
 * Waits for a page the reader wanted to scroll to; once it has loaded, the scroll to the page and
 * sentence is done again 200 ms later, when the page view has been laid out.
 */
public final class PageLoadedCallback implements PageLoadListener {
    public final ReadActivity activity;
    public final int page;
    public final int sentence;

    public PageLoadedCallback(ReadActivity activity, int page, int sentence) {
        this.activity = activity;
        this.page = page;
        this.sentence = sentence;
    }

    @Override
    public final void onPageLoaded(TextRenderer renderer) {
        activity.pagesList.postDelayed(new DelayedPageScroll(activity, page, sentence, 1), 200L);
    }

    @Override
    public final void onPageUpdated() {
    }
}
