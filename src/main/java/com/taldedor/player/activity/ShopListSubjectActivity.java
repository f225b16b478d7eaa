/*
 * Lists content for one subject, with the filter dialog's advanced mode off. A missing title
 * triggers a "subject?id=" request with a ShopSubjectRequestCallback. A reset load without search
 * text asks for a shop layout with the subject id in the first numeric position; otherwise this
 * class builds the paged content URL itself and sends it through ApiClient.get.
 */
package com.taldedor.player.activity;

import android.net.Uri;
import android.os.Bundle;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.utils.StringUtils;

import app.net.ShopApi;

import java.util.ArrayList;

public class ShopListSubjectActivity extends ShopListActivity {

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
            ShopSubjectRequestCallback callback = new ShopSubjectRequestCallback(this, 1);
            Object cache = ShopApi.contentCache;
            // As in readIntentExtras, the request path is added to the list returned by a_2.w
            // before ApiClient.get is called.
            ArrayList list = android.support.v4.media.a_2.w("3");
            list.add("subject?id=" + id);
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
                // Integer.parseInt throws NumberFormatException when the id is not a plain number.
                ShopApi.requestShopLayout(this, Integer.parseInt(getShopId()), 0, 0, 0, new ShopSubjectRequestCallback(this, 0));
                return;
            }
        }
        refreshSearchLabel();
        // Stop loading
        loadAllowed = false;
        int page = pageIndex;
        // Only the first page passes the activity to ApiClient.get.
        ShopListSubjectActivity activity = page == INITIAL_PAGE ? ShopListSubjectActivity.this : null;
        String subjectId = getShopId();
        String sText = getSearchText();
        com.droid4you.util.cropimage.ResponseHelper callback = new com.droid4you.util.cropimage.ResponseHelper(this, 28);
        Object cache = ShopApi.contentCache;
        ArrayList list = android.support.v4.media.a_2.w("1");
        // Pages are 20 rows long, so skip is page times 20: page 2 gives skip=40&top=20. The
        // search text is URI-encoded so spaces and "&" cannot break the query.
        list.add("content?shop_id=" + AppSettings.getInstance().getShopId() + "&skip=" + page * 20
                + "&top=20&kind=subject&subject_ids=" + subjectId + "&search=" + Uri.encode(sText));
        ApiClient.get(activity, list, callback);
    }
}
