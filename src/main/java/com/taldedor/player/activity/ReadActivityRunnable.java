/*
 * Carries the reading screen's timed and deferred UI steps, with kind choosing which, all sharing
 * state held on ReadActivity. Several kinds loop by posting a runnable stored on the activity back
 * onto the page seek bar. Each loop lasts only while its condition holds: the scroller is
 * unfinished, the smooth scroller is running, or audio is playing. Kind 2 maps the player position
 * to a page and a sentence through the static pageOffsets and sentenceOffsets tables and moves the
 * highlight. Kind 3 shows the page number while scrolling and schedules the page switch.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ui.VerticalSeekBar;
import com.taldedor.player.widget.TextRenderer;

import app.reader.cache.ChapterLoader;
import app.reader.TextIndex;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Switched on kind:
 * 0 - steps the page scroller
 * 1 - follows the smooth scroll while it runs
 * 2 - tracks the audio position and highlights the sentence being played
 * 3 - shows the page being scrolled to
 * otherwise - focuses the page number field and shows the keyboard
 */

public final class ReadActivityRunnable implements Runnable {

    public final int kind;
    public final ReadActivity activity;

    public ReadActivityRunnable(ReadActivity activity, int kind) {

        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {

        switch (kind) {

            case 0: {
                // Each tick advances the scroller, copies its Y to the seek bar and the scroll
                // position, and posts smoothScrollRunnable again after 10 ms. Once the scroller
                // finishes, nothing is posted and the loop ends.
                if (!activity.scroller.isFinished()) {
                    activity.scroller.computeScrollOffset();
                    activity.pageSeekBar.setProgress(activity.scroller.getCurrY());
                    activity.scrollToPosition(activity.scroller.getCurrY(), 1);
                    activity.pageSeekBar.postDelayed(activity.smoothScrollRunnable, 10);
                }
                break;
            }

            case 1: {
                // Stops only when a smooth scroller exists and has stopped; with no smooth
                // scroller the page is still updated and the 500 ms repost goes on.
                if (activity.smoothScroller != null && !activity.smoothScroller.isRunning())
                    break;
                ReadActivity.updatePageFromScroll(activity);
                activity.pageSeekBar.postDelayed(activity.scrollTargetRunnable, 500);
                break;
            }

            case 2: {
                if (activity.player == null)
                    break;

                final long currentPosition = activity.player.getCurrentPosition();

                // Without page timings nothing can be matched, but polling continues while
                // playing.
                if (ReadActivity.pageOffsets == null) {
                    if (activity.playing)
                        activity.pageSeekBar.postDelayed(activity.progressUpdateRunnable, 500);
                    break;
                }

                int targetPage = activity.pageIndex;
                int i;
                // pageOffsets holds each page's end position, and a page spans from the previous
                // page's end (or 0) to its own end; zero entries are skipped. The search starts at
                // the current page and wraps around. Example: offsets {3000, 7000, 9000},
                // pageIndex 1, position 2500: page 1 ([3000, 7000]) fails, page 2 fails, and page
                // 0 ([0, 3000]) matches.
                for (i = 0; i < ReadActivity.pageOffsets.length; i++) {
                    targetPage = (activity.pageIndex + i) % ReadActivity.pageOffsets.length;
                    if (ReadActivity.pageOffsets[targetPage] != 0 && currentPosition >= (targetPage == 0 ? 0 : ReadActivity.pageOffsets[targetPage - 1]) &&
                            currentPosition <= ReadActivity.pageOffsets[targetPage]) {
                        break;
                    }
                }

                // If the loop ran to the table length, no page matched and the highlight is left
                // as it was.
                if (i < ReadActivity.pageOffsets.length) {
                    if (activity.pageIndex != targetPage) { // playing from another page
                        // Clearing lastRun on the old page and notifying its item removes the old
                        // highlight before pageIndex moves.
                        final TextRenderer oldRenderer = activity.pageLoader.getPage(activity.pageIndex);
                        if (oldRenderer != null) {
                            oldRenderer.lastRun = null;
                            if (activity.pagesAdapter != null)
                                activity.pagesAdapter.notifyItemChanged(activity.pageIndex, 0); // remove sentence highlighting from the old page
                        }
                        activity.pageIndex = targetPage; // remember that the current page is at our footsteps
                        activity.sentenceIndex = -1; // mark sentence position as invalid
                    }

                    // now find out which sentence we're in
                    final long[] currentPageSentences = ReadActivity.sentenceOffsets[activity.pageIndex];

                    int targetSentence = activity.sentenceIndex;
                    if (currentPageSentences != null)
                        for (i = 0; i < currentPageSentences.length; i++) {
                            // Sentences use the same scheme within the page, and the first
                            // sentence starts where the page starts. Math.max turns the -1 marker
                            // into 0. Example: page 1 starts at 3000, sentence ends {4000, 5500},
                            // position 4800: sentence 0 ([3000, 4000]) fails and sentence 1
                            // ([4000, 5500]) matches.
                            targetSentence = (Math.max(0, activity.sentenceIndex) + i) % currentPageSentences.length;
                            if (currentPageSentences[targetSentence] != 0 && currentPosition >=
                                    (targetSentence == 0 ? (activity.pageIndex == 0 ? 0 : ReadActivity.pageOffsets[activity.pageIndex - 1]) : currentPageSentences[targetSentence - 1]) &&
                                    currentPosition <= currentPageSentences[targetSentence]) {
                                break;
                            }
                        }

                    if (currentPageSentences != null && i < currentPageSentences.length) {
                        // The work below runs only when the sentence changes, so repeated ticks
                        // within one sentence cause no redraw.
                        if (activity.sentenceIndex != targetSentence) {
                            activity.sentenceIndex = targetSentence;

                            final TextRenderer pageItem = activity.pageLoader.getPage(activity.pageIndex);
                            if (pageItem != null) {
                                // highlight the current sentence on the rendered page
                                final ArrayList sentenceRuns = pageItem.runs;
                                if (sentenceRuns != null) {
                                    // runs must have an entry at sentenceIndex, or get throws.
                                    final TextIndex run = (TextIndex) sentenceRuns.get(activity.sentenceIndex);
                                    if (run != null)
                                        pageItem.lastRun = run;
                                }
                                if (activity.pagesAdapter != null)
                                    activity.pagesAdapter.notifyItemChanged(activity.pageIndex, activity.sentenceIndex);
                            } else {
                                // the page is not rendered yet, so highlight it once it is ready
                                final ChapterLoader chapterLoader = activity.pageLoader;
                                // The loader holds a single pending callback and page, so a later
                                // unrendered page replaces this one.
                                chapterLoader.pendingCallback = new PageReadyCallback(this, 0);
                                chapterLoader.pendingPage = activity.pageIndex;
                            }

                            if (activity.autoScroll && !activity.unusedFlag) {
                                activity.pagesList.postDelayed(new androidx.activity.PostedTask(this, 10), 500);
                            }

                            // enable/disable navigation controls according to current page index
                            activity.fastForwardButton.setEnabled(activity.pageIndex < ReadActivity.pageOffsets.length - 1);
                            activity.fastBackwardButton.setEnabled(activity.pageIndex > 0);
                            // Forward stays enabled on the last page while later sentences remain;
                            // backward stays enabled anywhere except the first sentence of the
                            // first page.
                            activity.forwardButton.setEnabled(activity.pageIndex < ReadActivity.pageOffsets.length - 1 ||
                                    activity.sentenceIndex < ReadActivity.sentenceOffsets[activity.pageIndex].length - 1);
                            activity.backwardButton.setEnabled(activity.pageIndex > 0 || activity.sentenceIndex > 0);
                        }
                    }
                }

                // Polls again every 500 ms only while playing; once playback stops, the loop ends
                // until progressUpdateRunnable is posted again.
                if (activity.playing)
                    activity.pageSeekBar.postDelayed(activity.progressUpdateRunnable, 500);

                break;
            }

            case 3: {
                // currentPage counts from zero, so the label shows it plus one.
                final int page = activity.currentPage + 1;
                final VerticalSeekBar seekBar = activity.pageSeekBar;
                // The seek bar draws its own text field, so it is invalidated to redraw the
                // number.
                seekBar.text = PersianUtils.toLocalDigits(String.valueOf(page));
                seekBar.invalidate();
                if (activity.pageSeekBar.getVisibility() == View.GONE) {
                    activity.pageSeekBar.setVisibility(View.VISIBLE);
                    activity.pageSeekBar.startAnimation(activity.showAnimation);
                }
                // Removing before posting restarts the timer on each call, so
                // gotoPageResetRunnable runs only 10 seconds after the last call.
                activity.pageSeekBar.removeCallbacks(activity.gotoPageResetRunnable);
                activity.pageSeekBar.postDelayed(activity.gotoPageResetRunnable, 10000);
                if (activity.book != null) {
                    final Locale lastLocale = Locale.US;
                    final String s_page = activity.getString(R.string.player_lbl_page) + " " + page + " " + activity.getString(R.string.player_lbl_page_of) + " " + activity.book.getPageCount();
                    activity.pageIndexText.setText(PersianUtils.reshapeText(s_page));
                    // The page switch waits the same way: pageSwitchRunnable runs only after a 500
                    // ms pause in calls, and only once a book is loaded.
                    activity.pageSeekBar.removeCallbacks(activity.pageSwitchRunnable);
                    activity.pageSeekBar.postDelayed(activity.pageSwitchRunnable, 500);
                }
                break;
            }

            default: {
                // Selecting all first lets a typed number replace the old one; the keyboard is
                // asked for only when some view holds focus.
                activity.pageNumberEdit.selectAll();
                activity.pageNumberEdit.requestFocus();
                if (activity.getCurrentFocus() != null)
                    ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.getCurrentFocus(), 0);
                break;
            }
        }
    }
}
