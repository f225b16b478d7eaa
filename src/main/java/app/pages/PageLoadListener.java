package app.pages;

import com.taldedor.player.widget.TextRenderer;

/**
 * Told by ChapterLoader when a page it was asked for has been laid out, and when a cached page
 * changed afterwards.
 */
public interface PageLoadListener {
	void onPageLoaded(TextRenderer renderer);

	void onPageUpdated();
}
