package com.taldedor.player.activity;

import com.taldedor.player.widget.TextRenderer;

import app.pages.PageLoadListener;
import app.reader.TextIndex;

/**
 * kind 0: the page being played was not loaded when its sentence changed (ReadActivityRunnable
 * kind 2); once it is, the sentence being played is highlighted on it.
 */
public final class PageReadyCallback implements PageLoadListener {
    public final Object target;
    public final int kind;

    public PageReadyCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onPageLoaded(TextRenderer renderer) {
        ReadActivity activity = ((ReadActivityRunnable) target).activity;
        if (renderer == null || activity.sentenceIndex < 0 || activity.sentenceIndex >= renderer.runs.size())
            return;
        renderer.lastRun = (TextIndex) renderer.runs.get(activity.sentenceIndex);
        if (activity.pagesAdapter != null)
            activity.pagesAdapter.notifyItemChanged(activity.pageIndex, activity.sentenceIndex);
    }

    @Override
    public final void onPageUpdated() {
    }
}
