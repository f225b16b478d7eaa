/*
 * Jumps the reader to the page typed in its field when the keyboard's go action (id 2) fires, and
 * returns false so the default handling still runs.
 */
package com.taldedor.player.activity;

import android.view.KeyEvent;
import android.widget.TextView;

public final class ReadEditorActionListener implements TextView.OnEditorActionListener {
	public final ReadActivity activity;

	public ReadEditorActionListener(ReadActivity readActivity) {
		this.activity = readActivity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		if (i == 2) {
			long[] pageOffsets = ReadActivity.pageOffsets;
			this.activity.goToEnteredPage();
		}
		return false;
	}
}
