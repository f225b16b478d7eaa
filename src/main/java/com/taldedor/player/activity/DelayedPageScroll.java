package com.taldedor.player.activity;

/**
 * Scrolls the reader to a page and sentence later, e.g. once the page has been laid out.
 */
public final class DelayedPageScroll implements Runnable {
    public final ReadActivity activity;
    public final int page;
    public final int sentence;
    public final int animated;

    public DelayedPageScroll(ReadActivity activity, int page, int sentence, int animated) {
        this.activity = activity;
        this.page = page;
        this.sentence = sentence;
        this.animated = animated;
    }

    @Override
    public final void run() {
        activity.scrollToPage(page, sentence, animated);
    }
}
