/*
 * Reuses ShopListActivity for the cloud library by writing a default title, a my-content search
 * flag and the request parameters "kind=cloud" into its launch intent before super.onCreate runs.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import ir.ac.samt.bookreader.R;

public class CloudLibraryActivity extends ShopListActivity {
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		if (!getIntent().hasExtra("content_list_title"))
			getIntent().putExtra("content_list_title", getString(R.string.public_lbl_cloud_library));

		getIntent().putExtra("searchMyContent", true);

		getIntent().putExtra("content_list_request_params", "kind=cloud");
		super.onCreate(savedInstanceState);
	}
}
