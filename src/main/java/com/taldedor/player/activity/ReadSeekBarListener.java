/*
 * Handles three seek bars on the reading screen, chosen by mode: 0 for volume, 1 for brightness,
 * anything else for the page position. Volume and brightness only forward progress while their
 * bar's updating flag is set. The page bar works in steps of 200 per page; while it is dragged,
 * auto-scroll, the pager adapter and pending timers are paused, and on release the adapter is
 * re-enabled, an audio book seeks to the matching position and a reset is scheduled ten seconds
 * later.
 */
package com.taldedor.player.activity;

import android.widget.SeekBar;

import app.library.ui.ReadPagerAdapter;
import app.reader.BookContent;
import app.reader.ContentType2;

public final class ReadSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final ReadActivity activity;

    public ReadSeekBarListener(ReadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (mode) {
            case 0:
                ReadActivity readActivity = this.activity;
                // Changes are ignored unless the volume bar's updating flag is set.
                if (readActivity.volumeSeekBar.updating) {
                    readActivity.setVolume(progress, false, false);
                    return;
                }
                return;
            case 1:
                readActivity = this.activity;
                if (readActivity.brightnessSeekBar.updating) {
                    readActivity.setBrightness(progress, false, false);
                    return;
                }
                return;
            default:
                readActivity = this.activity;
                if (readActivity.pagesAdapter != null && readActivity.pageSeekBar.updating) {
                    BookContent currentTrack2 = readActivity.book;
                    // Without a book, or for non-Epub books, progress is a list position; for Epub
                    // it is divided by 200, so progress 650 scrolls to page 3.
                    if (currentTrack2 == null || currentTrack2.type != ContentType2.Epub) {
                        readActivity.scrollToPosition(progress, 1);
                        return;
                    } else {
                        readActivity.scrollToPage(progress / 200, 0, 1);
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:

                ReadActivity activity = this.activity;
                if (activity.pagesAdapter != null) {
                    if (!activity.isAudioBook && activity.autoScroll) {
                        activity.setAutoScroll(false);
                    }
                    activity.unusedFlag = true;
                    activity.pagesAdapter.enabled = false;
                    // Pending reset and bar-hiding callbacks are removed so they cannot fire
                    // during the drag.
                    activity.pageSeekBar.removeCallbacks(activity.gotoPageResetRunnable);
                    activity.titleBar.removeCallbacks(activity.hideBarsRunnable);
                }
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int thisInfoIndex;
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:

                ReadActivity activity = this.activity;
                if (activity.pagesAdapter != null) {
                    activity.scheduleHideBars();
                    ReadPagerAdapter readPagerAdapter = activity.pagesAdapter;
                    readPagerAdapter.enabled = true;
                    readPagerAdapter.notifyDataSetChanged();
                    if (activity.isAudioBook && activity.player != null && ReadActivity.pageOffsets != null) {
                        // Progress 1050 gives index 5 and a remainder of 50; with offsets[4] =
                        // 40000 and offsets[5] = 48000 the seek goes to 40000 + 8000 * 50 / 200 =
                        // 42000.
                        thisInfoIndex = seekBar.getProgress() / 200;
                        long[] offsets = ReadActivity.pageOffsets;
                        if (thisInfoIndex < offsets.length) {
                            long end = offsets[thisInfoIndex];
                            // A zero or negative offset, or an index past the end of the array,
                            // leaves the audio position unchanged.
                            if (end > 0L) {
                                // Interpolate the audio position between the offsets of neighbouring pages.
                                long start = thisInfoIndex == 0 ? 0L : offsets[thisInfoIndex - 1];
                                long position = start + (((end - start) * (seekBar.getProgress() % 200)) / 200L);
                                activity.player.seekTo(position);
                            }
                        }
                    }

                    // Removing before posting keeps a single pending reset, which fires 10000 ms
                    // after the last release.
                    activity.pageSeekBar.removeCallbacks(activity.gotoPageResetRunnable);
                    activity.pageSeekBar.postDelayed(activity.gotoPageResetRunnable, 10000L);
                    activity.unusedFlag = false;
                }
                return;
        }
    }

    private final void onTouchBegin(SeekBar seekBar) {
    }

    private final void onTouchEnd(SeekBar seekBar) {
    }

    private final void onTouchHold(SeekBar seekBar) {
    }

    private final void onTouchCancel(SeekBar seekBar) {
    }

}
