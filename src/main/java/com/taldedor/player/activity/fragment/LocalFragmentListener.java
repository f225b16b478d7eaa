/*
 * Event callback that reloads the local fragment's recent items. Mode 0 reloads on every event,
 * mode 1 reloads only on event types 0 and 1, and other modes also set isRefreshing first on those
 * types.
 */
package com.taldedor.player.activity.fragment;

import app.events.ActionListener;

public final class LocalFragmentListener implements ActionListener {

	public final int mode;
	public final LocalFragment fragment;

	public LocalFragmentListener(LocalFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final boolean onEvent(final int eventType, Object extra) {
		switch (this.mode) {
		case 0:
			this.fragment.refreshRecentItems();
			break;
		case 1:
			if (eventType == 0 || eventType == 1) {
				this.fragment.refreshRecentItems();
			}
			break;
		default:
			if (eventType == 0 || eventType == 1) {
				this.fragment.isRefreshing = true;
				this.fragment.refreshRecentItems();
			}
			break;
		}

		// Always reports the event as handled, even when no reload ran.
		return true;
	}
}
