package androidx.appcompat.view.menu;

import android.view.ViewTreeObserver;

import app.reader.highlight.ReadPageView;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.utils.ui.TwoDScrollView;

/**
 * The app's merged layout listener: kind selects the task, owner is the object it works on.
 */
public final class GlobalLayoutTask implements ViewTreeObserver.OnGlobalLayoutListener {
	public final Object owner;
	public final int kind;

	public GlobalLayoutTask(Object owner, int kind) {
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public final void onGlobalLayout() {
		switch (kind) {
			case 2: {
				// The gallery of a content page was laid out: the page indicator follows the page
				// the pager shows (the last one when the slides are reversed).
				ShopContentDetailActivity activity = (ShopContentDetailActivity) owner;
				if (activity.pageIndicator != null && activity.pageIndicator.currentPage != activity.imagePager.getCurrentItem())
					activity.pageIndicator.onPageSelected(activity.imagePager.getCurrentItem());
				return;
			}
			case 4: {
				// A page was relaid out during a pinch: scrolls so that the pinch focus stays under
				// the fingers at the new scale.
				ReadPageView page = (ReadPageView) owner;
				if (page.scrollPosition == null || page.scrollAdjust == null || page.lastScale <= 0)
					return;
				float factor = page.scale / page.lastScale;
				TwoDScrollView scrollView = page.getScrollView();
				int x = (int) ((page.scrollPosition.x + page.scrollAdjust.x) * factor - page.scrollAdjust.x);
				int y = (int) ((page.scrollPosition.y + page.scrollAdjust.y) * factor - page.scrollAdjust.y);
				scrollView.scrollByDelta(x - scrollView.getScrollX(), y - scrollView.getScrollY());
				return;
			}
			default:
				return;
		}
	}
}
