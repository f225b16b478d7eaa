/*
 * Shop list of the user's favorites. The title is put in the intent before the base onCreate reads
 * it, and loadContent requests the current page with kind=favorites and the search text.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import app.net.ShopApi;

import com.droid4you.util.cropimage.ResponseHelper;

import ir.ac.samt.bookreader.R;

public class FavoriteActivity extends ShopListActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("content_list_title", getString(R.string.player_lbl_my_bookmark));
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void loadContent(boolean refresh) {
        // A refresh clears the items and restarts paging at page 0, and loadAllowed is set to
        // false before every request.
        if (refresh) {
            endReached = false;
            pageIndex = 0;
            clearItems();
        }
        loadAllowed = false;
        refreshSearchLabel();
        ShopApi.requestMyContent(pageIndex == 0 ? this : null, pageIndex,
                "kind=favorites", getSearchText(), query, 0L, new ResponseHelper(this, 17));
    }
}
