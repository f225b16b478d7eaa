/*
 * Handles the local search dialog's buttons. Mode 0 only hides the keyboard and closes the dialog.
 * Any other mode applies the trimmed input as the fragment's search query, reloads and redraws the
 * recent list, shows the query in the title, and then closes the dialog.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;

import app.dialog.SearchDialog;

import com.taldedor.player.utils.StringUtils;

public final class LocalFragmentClickListener implements View.OnClickListener {

	public final int mode;
	public final LocalFragment fragment;
	public final SearchDialog dialog;

	public LocalFragmentClickListener(LocalFragment fragment, SearchDialog dialog, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		switch (this.mode) {
		case 0:
			this.fragment.hideKeyboard(this.dialog);
			this.dialog.dismiss();
			break;
		default:
			this.fragment.hideKeyboard(this.dialog);
			this.fragment.searchQuery = this.dialog.searchInput.getText().toString().trim();
			this.fragment.refreshRecentItems();
			this.fragment.recentAdapter.notifyDataSetChanged();
			if (!StringUtils.isEmpty(this.fragment.searchQuery)) {
				// For example, a query of "abc" shows the title "(abc)".
				this.fragment.titleView.setText("(" + this.fragment.searchQuery + ")");
			} else {
				// A single space is shown instead of empty text when the trimmed query is empty,
				// for example when the input is only blanks.
				this.fragment.titleView.setText(" ");
			}
			this.dialog.dismiss();
			break;
		}
	}
}
