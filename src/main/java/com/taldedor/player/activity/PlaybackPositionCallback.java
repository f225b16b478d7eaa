/*
 * Builds audio position tables one page at a time. Each loaded page's text runs give a time
 * offset, and the callback then loads the next page with a new instance of itself. At the last
 * index it resumes playback or loads the reader's current page. Type 0 fills MediaPlayerActivity's
 * static chapterStartTimes, type 1 fills ReadActivity's static pageOffsets and per-sentence
 * sentenceOffsets, and any other type only refreshes one ReadPagerAdapter item. Because the chain
 * runs in index order, an empty page can copy the previous page's value.
 */
package com.taldedor.player.activity;

import app.library.ui.ReadPagerAdapter;
import app.pages.PageLoadListener;
import app.reader.TextIndex;

import com.taldedor.player.widget.TextRenderer;

import java.util.ArrayList;

public final class PlaybackPositionCallback implements PageLoadListener {
	public final Object target;
	public final int type;
	public final int index;

	public PlaybackPositionCallback(int i, int i2, Object obj) {
		this.type = i2;
		this.target = obj;
		this.index = i;
	}

	private final void unusedStepA() {}

	private final void unusedStepB() {}

	@Override
	public final void onPageLoaded(TextRenderer textRenderer) {
		ArrayList<TextIndex> arrayList;
		TextIndex textIndex;
		int i = this.type;
		Object obj = this.target;
		int i2 = this.index;
		switch (i) {
			case 0: {
				MediaPlayerActivity mediaPlayerActivity = (MediaPlayerActivity) obj;
				// Timestamps are scaled by the player's real duration over the metadata's audio
				// length, for example 3,600,000 over 3,000,000 gives 1.2. The fixed default
				// applies when either length is missing or not positive.
				double d = 0.9999281825505378d;
				if (!(mediaPlayerActivity.player == null || mediaPlayerActivity.player.getDuration() <= 0 || mediaPlayerActivity.currentContent == null || mediaPlayerActivity.currentContent.metadata == null || mediaPlayerActivity.currentContent.metadata.getAudioLength() <= 0)) {
					d = ((double) mediaPlayerActivity.player.getDuration()) / ((double) ((long) mediaPlayerActivity.currentContent.metadata.getAudioLength()));
				}
				arrayList = textRenderer.runs;
				if (arrayList == null || arrayList.size() == 0) {
					// A page without runs takes the previous page's value; page 0 copies itself
					// and keeps what it had.
					MediaPlayerActivity.chapterStartTimes[i2] = MediaPlayerActivity.chapterStartTimes[Math.max(0, i2 - 1)];
				} else {
					textIndex = (TextIndex) android.support.v4.media.a_2.g(arrayList, 1);
					// The selected run's timestamp and flags are each scaled and summed, with the
					// flags part truncated to int: at ratio 1.2, timestamp 1000 and flags 50 give
					// 1200 + 60 = 1260.
					MediaPlayerActivity.chapterStartTimes[i2] = (long) (d * ((double) textIndex.timestamp)) + ((int) (d * ((double) textIndex.flags)));
				}
				// The next page is requested only after this one is stored, so loads run strictly
				// one after another; after the final index, playback is restored.
				if (i2 < MediaPlayerActivity.chapterStartTimes.length - 1) {
					mediaPlayerActivity.chapterLoader.loadPage(i2 + 1, null, new PlaybackPositionCallback(i2 + 1, 0, mediaPlayerActivity));
					return;
				} else {
					mediaPlayerActivity.restorePlayback();
					return;
				}
			}
			case 1: {
				ReadActivity readActivity = (ReadActivity) obj;
				double audioLength = 0.9999281825505378d;
				if (!(readActivity.player == null || readActivity.player.getDuration() <= 0 || readActivity.book == null || readActivity.book.metadata == null || readActivity.book.metadata.getAudioLength() <= 0)) {
					audioLength = ((double) readActivity.player.getDuration()) / ((double) ((long) readActivity.book.metadata.getAudioLength()));
				}
				arrayList = textRenderer.runs;
				if (arrayList != null && arrayList.size() != 0) {
					textIndex = (TextIndex) android.support.v4.media.a_2.g(arrayList, 1);
					ReadActivity.pageOffsets[i2] = (long) (audioLength * ((double) textIndex.timestamp)) + ((int) (audioLength * ((double) textIndex.flags)));
					// Entry j holds the scaled timestamp of run j+1, and the last entry reuses the
					// page offset, so each sentence's value is where the next run begins.
					ReadActivity.sentenceOffsets[i2] = new long[arrayList.size()];
					for (int j = 0; j < arrayList.size(); j++) {
						if (j < arrayList.size() - 1) {
							ReadActivity.sentenceOffsets[i2][j] = (long) (audioLength * ((double) ((TextIndex) arrayList.get(j + 1)).timestamp));
						} else {
							ReadActivity.sentenceOffsets[i2][j] = ReadActivity.pageOffsets[i2];
						}
					}
				} else {
					// An empty page gets a zero-length sentence array rather than null.
					ReadActivity.pageOffsets[i2] = ReadActivity.pageOffsets[Math.max(0, i2 - 1)];
					ReadActivity.sentenceOffsets[i2] = new long[0];
				}
				if (i2 < ReadActivity.pageOffsets.length - 1) {
					readActivity.pageLoader.loadPage(i2 + 1, null, new PlaybackPositionCallback(i2 + 1, 1, readActivity));
					return;
				} else {
					readActivity.loadCurrentPage();
					return;
				}
			}
			default:
				((ReadPagerAdapter) obj).notifyItemChanged(i2);
				return;
		}
	}

	@Override
	public final void onPageUpdated() {
		int i = this.type;
		int i2 = this.index;
		switch (i) {
			// Updates are ignored while the offset tables are being built.
			case 0:
			case 1:
				return;
			default:
				((ReadPagerAdapter) this.target).notifyItemChanged(i2);
				return;
		}
	}
}
