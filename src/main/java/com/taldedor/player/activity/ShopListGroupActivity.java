/*
 * Lists content for one group, with the filter dialog's advanced mode off. When the intent gives
 * no title, readIntentExtras sends a "contentgroup?id=" request through ApiClient with a
 * ShopListGroupCallback. A reset load without search text asks ShopApi for a shop layout with the
 * group id in the third numeric position; otherwise pages are requested through
 * requestContentGroup.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import com.taldedor.player.ApiClient;
import com.taldedor.player.utils.StringUtils;

import app.net.ShopApi;

import java.util.ArrayList;

public class ShopListGroupActivity extends ShopListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already false when the base class starts up.
        filterEnabled = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void readIntentExtras() {
        super.readIntentExtras();

        if (StringUtils.isEmpty(listTitle)) {
            // Get @id
            String id = getShopId();
            // Request
            ShopListGroupCallback callback = new ShopListGroupCallback(this, 1);
            Object cache = ShopApi.contentCache;
            ArrayList list = android.support.v4.media.a_2.w("2");
            list.add("contentgroup?id=" + id);
            ApiClient.get(null, list, callback);
        }
    }

    @Override
    public final void loadContent(boolean reset) {
        if (reset) {
            endReached = false;
            pageIndex = INITIAL_PAGE;
            // Clear items
            clearItems();
            String sText = getSearchText();
            if (StringUtils.isEmpty(sText)) {
                // Integer.parseInt throws NumberFormatException for an id that is not a plain
                // number; the default "-1" parses to -1.
                ShopApi.requestShopLayout(this, 0, 0, Integer.parseInt(getShopId()), 0, new ShopListGroupCallback(this, 0));
                return;
            }
        }
        refreshSearchLabel();
        // Stop loading
        loadAllowed = false;
        // Only the first page passes the activity; later pages pass null.
        ShopListGroupActivity activity = pageIndex == INITIAL_PAGE ? ShopListGroupActivity.this : null;
        String contentId = getShopId();
        ShopApi.requestContentGroup(pageIndex, activity, contentId, getSearchText(), new com.droid4you.util.cropimage.ResponseHelper(this, 27));
    }
}
