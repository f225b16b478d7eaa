/*
 * Lists recently visited content on top of ShopListActivity, with the title extra put into the
 * intent before super.onCreate runs. loadContent asks ShopApi for kind=last_visited pages with the
 * current search text and sort value. A reload clears the items and resets paging to page 0, and
 * only the first page passes this activity to the request, while later pages pass null.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.os.Bundle;

import com.droid4you.util.cropimage.ActivityCallback;
import app.net.ShopApi;

import ir.ac.samt.bookreader.R;

public class RecentViewedActivity extends ShopListActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    getIntent().putExtra("content_list_title", getString(R.string.cloud_library_lbl));
    super.onCreate(savedInstanceState);
  }

  @Override
  public final void loadContent(boolean reload) {
    if (reload) {
      endReached = false;
      pageIndex = 0;
      clearItems();
    }
    loadAllowed = false;
    refreshSearchLabel();
    ShopListActivity activity = pageIndex == 0 ? RecentViewedActivity.this : null;
    String kind = "kind=last_visited";
    String searchText = getSearchText();
    String sortBy = query;
    long categoryId = 0L;
    ShopApi.requestMyContent(activity, pageIndex, kind, searchText, sortBy, categoryId, new ActivityCallback(this, 23));
  }

}
