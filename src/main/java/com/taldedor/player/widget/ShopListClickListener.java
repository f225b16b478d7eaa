/*
 * Opens ShopListActivity for a list header that was clicked, taking the title and request
 * parameters from the view tags that ShopBandListHolder sets.
 */
package com.taldedor.player.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taldedor.player.activity.ShopListActivity;

import ir.ac.samt.bookreader.R;

import filter.FilterStore;

public final class ShopListClickListener implements View.OnClickListener {
	public final int mode;
	public final Activity activity;

	public ShopListClickListener(Activity activity, int i) {
		this.mode = i;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Every mode, including 0, falls to the default case.
		switch (this.mode) {
			default: {
				String title = (String) v.getTag(R.id.list_header_title_tag_key);
				String params = (String) v.getTag(R.id.list_header_request_params_tag_key);

				Intent intent = new Intent(activity, ShopListActivity.class);
				intent.putExtra("content_list_title", title);
				intent.putExtra("content_list_request_params", params);
				// The current screen's referrer extra, when present, is passed on to the new
				// screen.
				if (activity.getIntent().hasExtra("referrer")) {
					intent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
				}
				// The shared filter store is emptied before the list activity starts.
				FilterStore.getInstance().clear();
				activity.startActivity(intent);
				return;
			}
		}
	}
}
