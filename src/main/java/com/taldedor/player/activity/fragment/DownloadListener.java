/*
 * Reacts to download events for the product shown in a ShopProductItem fragment and ignores events
 * with no Download or with another product's Download. Event type 0 starts a shared progress timer
 * and every other type stops it. Types 1, 4 and 2 then update the progress bar, start reading, or
 * set the stored download status to 4. Every matching event refreshes the fragment's buttons.
 */
package com.taldedor.player.activity.fragment;

import androidx.appcompat.view.menu.ApiStateListener;

import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.utils.UserSession;

import app.events.ActionListener;

public final class DownloadListener implements ActionListener {

	/**
	 * Kept across events; it is null whenever no timer is running.
	 */
	public ApiStateListener progressTimer;
	public final ShopProductItem fragment;

	public DownloadListener(ShopProductItem fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onEvent(final int eventType, Object extra) {
		Download d = (Download) extra;
		boolean handled = false;
		if (d != null) {
			if (fragment.product != null && d.productId == fragment.product.getProductId()) {
				// The lock stops two events from both seeing null and starting two timers, or from
				// stopping the same timer twice.
				synchronized (this) {
					if (eventType == 0) {
						if (progressTimer == null) {
							progressTimer = new ApiStateListener(fragment, 27);
							progressTimer.start();
						}

					} else {
						if (progressTimer != null) {
							progressTimer.stop();
							progressTimer = null;
						}
					}
				}

				if (eventType == 1) {
					fragment.downloadProgress.setIndeterminate(false);
					// The bar's maximum and position are both in KB, so a 2048 KB download with
					// 512 KB received shows one quarter.
					fragment.downloadProgress.setMax(d.getTotalKB());
					fragment.downloadProgress.setProgress(d.getProgressKB());
					handled = true;
				} else if (eventType == 4) {
					fragment.startReading();
					handled = true;
				} else if (eventType == 2) {
					Download.setDownloadStatus(UserSession.getUserId(), fragment.product.getProductId(), 4);
					handled = true;
				}

				fragment.updateButtons();

				// Matching events of any other type still return false after the timer and buttons
				// are updated.
				return handled;
			}
		}
		return false;
	}
}
