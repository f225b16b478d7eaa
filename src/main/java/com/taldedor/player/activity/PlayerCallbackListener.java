/*
 * Reacts to page-renderer callbacks with an action chosen by kind. Kind 0 hands the loaded page to
 * the media player screen's book view, reached through the field b of the target task; any other
 * kind makes the reading screen reload its book view and start auto-scrolling.
 */
package com.taldedor.player.activity;

import com.taldedor.player.widget.TextRenderer;

import app.pages.PageLoadListener;

public final class PlayerCallbackListener implements PageLoadListener {
    public final int kind;
    public final Object target;

    public PlayerCallbackListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPageLoaded(TextRenderer renderer) {
        switch (kind) {
            case 0:
                Object target = this.target;
                ((MediaPlayerActivity) ((androidx.activity.DelayedTask) target).b).bookView.setPage(renderer);
                return;
            default:
                ReadActivity act = (ReadActivity) this.target;
                act.loadBookView();
                // Auto-scroll is switched on only after the book view is reloaded.
                act.setAutoScroll(true);
                return;
        }
    }
    @Override
    public final void onPageUpdated() {
        // A page update needs no action for any kind.
        switch (kind) {
            default:
                return;
        }
    }
    private final void releaseSilently() {

    }
    private final void resetSilently() {

    }
}
