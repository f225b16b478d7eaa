package androidx.activity;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.View;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.download.DownloadManager;
import app.reader.BookContent;

import com.taldedor.player.data_access.structure.Download;

import com.taldedor.player.activity.CommentActivity;
import com.taldedor.player.activity.ImageViewerActivity;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.MediaPlayerActivity;
import com.taldedor.player.activity.ReadActivity;
import com.taldedor.player.activity.ReadActivityRunnable;
import com.taldedor.player.activity.ReadScrollListener;
import com.taldedor.player.activity.SearchActivity;
import com.taldedor.player.activity.fragment.LocalProductInfoTabFragment;
import com.taldedor.player.activity.fragment.LoginCodeFragment;
import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.activity.fragment.SearchFragment;

/**
 * The app's merged Runnable: kind selects the task, b is the object it works on.
 */
public final class PostedTask implements Runnable {
	public final int a;
	public final Object b;

	public PostedTask(Object owner, int kind) {
		this.a = kind;
		this.b = owner;
	}

	@Override
	public final void run() {
		switch (a) {
			case 5: {
				// The comment field has faded in: it takes the focus and the keyboard opens on it.
				CommentActivity activity = (CommentActivity) b;
				activity.commentEditText.requestFocus();
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(activity.commentEditText, InputMethodManager.SHOW_IMPLICIT);
				return;
			}
			case 6: {
				// The full-size image (extra "url") replaces the preview; the loading layout goes
				// once it has loaded or failed.
				final ImageViewerActivity activity = (ImageViewerActivity) b;
				Glide.with(activity).load(activity.imageUrl).dontAnimate()
						.placeholder(ImageViewerActivity.pendingImage)
						.listener(new RequestListener<String, GlideDrawable>() {
							@Override
							public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
								activity.loadingLayout.setVisibility(View.GONE);
								return false;
							}

							@Override
							public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
								activity.loadingLayout.setVisibility(View.GONE);
								return false;
							}
						})
						.into(activity.imageView);
				return;
			}
			case 8:
				// The floating player's controls hide after a while without touches.
				MediaPlayerActivity.floatingRoot.setVisibility(View.GONE);
				return;
			case 9:
				// Lays the EPUB out again with the new reading settings (run in the background).
				((BookContent) b).applyEpubStyle();
				return;
			case 10: {
				// Follows the spoken sentence: smooth-scrolls the page list to it.
				ReadActivity activity = ((ReadActivityRunnable) b).activity;
				activity.scrollToPage(activity.pageIndex, activity.sentenceIndex, 3);
				return;
			}
			case 11: {
				// EPUB pages are whole pages: once scrolling stops, snap to the page the list was
				// moving towards, as a page turn does (mode 1).
				ReadScrollListener listener = (ReadScrollListener) b;
				ReadActivity activity = listener.activity;
				if (activity.pageOffset != 0) {
					int page = activity.currentPage + (listener.scrollY > 0 ? 1 : 0);
					activity.scrollToPage(Math.min(page, activity.book.getPageCount() - 1), -1, 1);
				}
				return;
			}
			case 12: {
				// Opens the keyboard on the focused search input.
				SearchActivity activity = (SearchActivity) b;
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT);
				return;
			}
			case 7: {
				// Scrolls the login form down so the focused field stays above the keyboard.
				ScrollView scrollView = ((LoginActivity) b).scrollView;
				scrollView.smoothScrollTo(0, scrollView.getBottom());
				return;
			}
			case 13: {
				// The share screen's caption page is showing: the keyboard opens on its input.
				databinding.ShareActivityBinding binding = (databinding.ShareActivityBinding) b;
				((InputMethodManager) binding.shareInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(binding.shareInput, InputMethodManager.SHOW_IMPLICIT);
				return;
			}
			case 14:
				// The product info tab opens at its top.
				((LocalProductInfoTabFragment) b).mainScroll.scrollTo(0, 0);
				return;
			case 15: {
				// The login is done: the login screen closes with RESULT_OK.
				Activity activity = ((LoginCodeFragment) b).getActivity();
				if (activity != null) {
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
				return;
			}
			case 16:
				// The profile was edited: the profile page shows the new data.
				((ProfileFragment) b).updateUi();
				return;
			case 17: {
				// The sort order changed: the search runs again from the first page.
				SearchFragment fragment = (SearchFragment) b;
				fragment.search(fragment.searchInput.getText().toString(), true);
				return;
			}
			case 24:
				// Stops the download of this product if it is the one running (run in the
				// background); the removal of its record follows.
				if (DownloadManager.instance.current != null && DownloadManager.instance.current.download.productId == ((Download) b).productId)
					DownloadManager.instance.cancel(((Download) b).productId);
				return;
			default:
				return;
		}
	}
}
