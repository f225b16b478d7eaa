/*
 * Lists content for one person, with the filter dialog's advanced mode off. A missing title
 * triggers a "person?id=" request through ApiClient with a ShopListPersonCallback. A reset load
 * shows a shop layout with the id in the fourth numeric position only when there is no search text
 * and the id holds a single value; otherwise pages come from requestPersonContent.
 */
package com.taldedor.player.activity;

import android.os.Bundle;

import com.taldedor.player.ApiClient;
import com.taldedor.player.utils.StringUtils;

import app.net.ShopApi;

import java.util.ArrayList;

public class ShopListPersonActivity extends ShopListActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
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
            ShopListPersonCallback callback = new ShopListPersonCallback(this, 1);
            Object cache = ShopApi.contentCache;
            ArrayList list = android.support.v4.media.a_2.w("1");
            list.add("person?id=" + id);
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
            // An id with a comma, such as "12,15", skips the layout and goes to the paged request,
            // since Integer.parseInt cannot read it.
            if (StringUtils.isEmpty(sText) && !getShopId().contains(",")) {
                ShopApi.requestShopLayout(this, 0, 0, 0, Integer.parseInt(getShopId()),new ShopListPersonCallback(this, 0));
                return;
            }
        }
        refreshSearchLabel();
        // Stop loading
        loadAllowed = false;
        // The activity is passed only for the first page, and the id string is sent as given,
        // commas included.
        ShopApi.requestPersonContent(pageIndex, pageIndex == INITIAL_PAGE ? ShopListPersonActivity.this : null, getShopId(), getSearchText(), new androidx.appcompat.view.menu.ApiStateListener(ShopListPersonActivity.this, 18));
    }
}
