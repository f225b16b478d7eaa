package androidx.activity;

import android.content.Intent;
import android.content.SharedPreferences;

import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.HomeActivity;
import com.taldedor.player.activity.IntroActivity;
import com.taldedor.player.activity.SplashActivity;
import com.taldedor.player.activity.fragment.LocalContentNoteTabFragment;
import com.taldedor.player.activity.fragment.SearchFragment;

/**
 * The app's merged Runnable: kind selects the task, b is the object it works on.
 */
public final class DelayedTask implements Runnable {
	public final int a;
	public final Object b;

	public DelayedTask(Object owner, int kind) {
		this.a = kind;
		this.b = owner;
	}

	@Override
	public final void run() {
		switch (a) {
			case 5: {
				// MediaPlayerService.trackUpdater, 500 ms after the last track change: the new
				// track's artwork becomes the session's cover; without a link (or when it fails to
				// load) updateMetadata falls back to the stored cover or the track's own picture.
				com.taldedor.player.MediaPlayerService service = (com.taldedor.player.MediaPlayerService) b;
				if (service.currentProduct == null)
					return;
				// The first update also loads the playlist: a shop content's parts (prepareQueue:
				// found, downloaded or activated), else the other local products of the content
				// (imported files: all of that format) join the player's sources (appendSources).
				if (service.products == null && service.currentContent != null)
					com.taldedor.player.MediaPlayerService.prepareQueue(service);
				else if (service.products == null)
					com.taldedor.player.MediaPlayerService.loadProducts(service);
				String link = service.currentProduct.getArtworkLink();
				if (com.taldedor.player.utils.StringUtils.isEmpty(link))
					service.updateMetadata(null);
				else
					com.bumptech.glide.Glide.with(service).load(link).asBitmap()
							.into((com.bumptech.glide.request.target.Target) new com.taldedor.player.ImageLoadTarget(this, 0));
				return;
			}
			case 6: {
				// The player's position updater, run every 500 ms while playing: the seek bar, the time
				// text, the page of the chapter book view and the bookmark button follow the playback.
				// While the seek bar is dragged (pendingResume) the dragged position is shown instead.
				com.taldedor.player.activity.MediaPlayerActivity activity = (com.taldedor.player.activity.MediaPlayerActivity) b;
				activity.navigationBar.removeCallbacks(this);
				if (activity.player == null)
					return;
				long position = activity.pendingResume ? activity.audioSeekBar.getProgress() : activity.player.getCurrentPosition();
				if (!activity.pendingResume)
					activity.audioSeekBar.setProgress((int) position);
				// Example: 3725000 ms shows "1:02:05", 125000 ms "2:05", followed by the duration text.
				long seconds = position / 1000;
				String text = seconds >= 3600
						? String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
						: String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
				if (activity.durationText != null)
					text += " " + activity.durationText;
				if (!text.equals(activity.lastText)) {
					activity.lastText = text;
					activity.pageIndexerText.setText(com.taldedor.player.utils.PersianUtils.reshapeText(text));
				}
				// chapterStartTimes[p] is the time at which page p ends, so the page shown is the first
				// one ending at or after the position (the last page past the end). The table is used
				// once it is complete, which restorePlayback marks through savedProductId.
				long[] times = com.taldedor.player.activity.MediaPlayerActivity.chapterStartTimes;
				if (activity.currentContent != null && activity.chapterLoader != null && times != null && times.length > 0
						&& com.taldedor.player.activity.MediaPlayerActivity.savedProductId == activity.productId) {
					int page = 0;
					while (page < times.length - 1 && position > times[page])
						page++;
					if (page != activity.lastIndicatedPage) {
						activity.lastIndicatedPage = page;
						activity.chapterIndex = page;
						activity.chapterLoader.loadPage(page, null, new com.taldedor.player.activity.PlayerCallbackListener(this, 0));
					}
				}
				activity.updateBookmarkState();
				if (activity.isPlaying)
					activity.navigationBar.postDelayed(this, 500);
				return;
			}
			case 7: {
				// Leaves the splash: the intro pages on the first run, the home screen after that.
				// HomeActivity clears the first-run flag.
				SplashActivity splash = (SplashActivity) b;
				boolean firstRun = ((SharedPreferences) AppSettings.getInstance().preferences).getBoolean("isFirstRun", true);
				splash.startActivity(new Intent(splash, firstRun ? IntroActivity.class : HomeActivity.class));
				splash.finish();
				return;
			}
			case 8:
				// The note dialog closed: the note list shows the edited note.
				((LocalContentNoteTabFragment) b).lstNotes__adapter.notifyDataSetChanged();
				return;
			case 9: {
				// Typing paused for a second: searches for the text in the box.
				SearchFragment fragment = (SearchFragment) b;
				fragment.search(fragment.searchInput.getText().toString(), true);
				return;
			}
			case 11:
				// A fling is still running: lay the list out again at the next scroll position.
				((com.taldedor.player.utils.ui.VerticalListView) b).requestLayout();
				return;
			case 17: {
				// Double tap on a page: zooms in to maxScale, or back to the fitting scale when
				// already zoomed.
				app.reader.highlight.ReadPageView page = (app.reader.highlight.ReadPageView) b;
				synchronized (page) {
					page.scale = page.scale > page.fitScale ? page.fitScale : page.maxScale;
					// The new scale becomes the baseline and the page is laid out again.
					new app.reader.highlight.ResetRunnable(this, 0).run();
				}
				return;
			}
			default:
				return;
		}
	}
}
