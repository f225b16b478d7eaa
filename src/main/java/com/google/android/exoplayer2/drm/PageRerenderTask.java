package com.google.android.exoplayer2.drm;

import android.graphics.Bitmap;

import app.reader.PageContent;
import app.reader.highlight.ReadPageView;

/**
 * Renders a PDF/EPUB page again at the width it is shown at (after a zoom), then caches and
 * redraws it, unless the view has moved to another page meanwhile. The crop and bitmap size of the
 * first render stay: the view's scale is measured against them.
 */
public final class PageRerenderTask implements Runnable {
	public final ReadPageView view;
	public final PageContent content;
	public final int width;
	public final int height;

	public PageRerenderTask(ReadPageView view, PageContent content, int width, int height) {
		this.view = view;
		this.content = content;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		if (view.content != content || width <= 0)
			return;
		Bitmap bitmap = null;
		// Same lock as the first render, so pages render one at a time.
		synchronized ("TALDEDOR_TALDEDOR_VIEW") {
			try {
				bitmap = content.renderPage(width);
			} catch (OutOfMemoryError ignored) {
				// the page keeps its current bitmap when memory runs out
			}
		}
		if (bitmap != null && view.content == content) {
			synchronized ("") {
				ReadPageView.bitmapCache.put(bitmap, content.pageIndex);
			}
			view.postInvalidate();
		}
	}
}
