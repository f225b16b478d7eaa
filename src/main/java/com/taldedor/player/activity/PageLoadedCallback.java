/*
 * Waits for a page's renderer to load, reported through either listener method, and then has
 * ReadActivity scroll to a page and sentence. The scroll is posted on the pages list and runs on
 * the UI thread 200 ms later.
 */
package com.taldedor.player.activity;

import com.taldedor.player.widget.TextRenderer;

import app.pages.PageLoadListener;
import callback.ResultConsumer;

/**
 * Scrolls the pages list between startPage and endPage once a renderer is ready (the page that
 * ReadActivity waits for has loaded).
 */
public final class PageLoadedCallback implements ResultConsumer, PageLoadListener {
    public final ReadActivity activity;
    public final int startPage;
    public final int endPage;

    public PageLoadedCallback(ReadActivity readActivity, int startPageValue, int endPageValue) {
        this.activity = readActivity;
        this.startPage = startPageValue;
        this.endPage = endPageValue;
    }

    @Override
    public final void accept(Object object) {
        TextRenderer textRenderer = (TextRenderer) object;
        ReadActivity readActivity = this.activity;
        // endPage is passed as the sentence argument of scrollToPage, and 1 as animated.
        readActivity.pagesList.postDelayed(new DelayedPageScroll(readActivity, this.startPage, this.endPage, 1), 200L);
    }

    @Override
    public final void onPageLoaded(TextRenderer renderer) {
        // onPageLoaded and accept lead to the same delayed scroll.
        accept(renderer);
    }

    @Override
    public final void onPageUpdated() {
    }
}
