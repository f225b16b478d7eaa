/*
 * Pages through the items of one content group from ContentApi, 20 per request, into the list kept
 * by ShopListActivity. The group id comes from the content_group_id extra; when that is null,
 * loadItems parses it from the deep link path. Each successful reply advances page, parses the
 * data array with parseGroupItems and appends it through addItems; both callbacks set
 * loadingFinished back to true and update the empty view.
 */
package com.taldedor.player.activity;

import android.os.Bundle;
import android.view.View;

import com.taldedor.player.PlayerApp;

import api.ContentApi;
import api.ContentCallback;
import common.ConnectionState;
import model.ShopItem;
import parser.ShopItemParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopContentGroupItemsActivity extends ShopListActivity {

    /**
     * Overwritten in readIntentExtras by the extra, which is null when the extra is missing; that
     * null is what sends loadItems to the deep link.
     */
    private String contentGroupId = "-1";

    @Override
    protected void readIntentExtras() {
        contentGroupId = getIntent().getStringExtra("content_group_id");
        if (getIntent().getStringExtra("content_list_title") != null)
            title = getIntent().getStringExtra("content_list_title");
    }

    @Override
    protected void loadItems(boolean lockLastPage) {
        // true restarts from page 0 with no items and clears lastPageReached; false fetches the
        // page after the last one loaded.
        if (lockLastPage) {
            lastPageReached = false;
            page = 0;
            items = null;
        }
        updateTitle();
        loadingFinished = false;
        // Only the first page shows loading on this activity; later pages pass null.
        ShopContentGroupItemsActivity activityToShowLoadingOn = page == 0 ? this : null;
        String contentGroupIdLocal = contentGroupId;
        if (contentGroupIdLocal == null) {
            int id = -1;
            if (getIntent().getData() != null) {
                String path = getIntent().getData().getPath();
                path = path.replace("/view/id", "");

                // 12 is the length of contentGroup and the extra 1 skips the slash after it. For
                // example, /contentGroup/57/some-name becomes 57/some-name, and the part before
                // the last slash gives 57.
                path = path.substring(path.indexOf("contentGroup") + 12 + 1);

                id = Integer.parseInt((path.contains("/") ?
                        path.substring(0, path.lastIndexOf("/")) :
                        path));
            }
            // Without link data the id sent is -1.
            contentGroupIdLocal = String.valueOf(id);
        }
        ContentApi.loadGroupContents(activityToShowLoadingOn,  // activity to show loading on
                contentGroupIdLocal,     // content group id
                page,      // current page
                20,   // item per page
                getSearchQuery(),
                new ContentCallback() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (!ConnectionState.isConnected())
                            showNoConnection();
                        PlayerApp.showToast(errMsg);
                        loadingFinished = true;
                        // On error the empty view appears only if nothing was loaded yet, so pages
                        // already shown stay visible.
                        if (items == null || items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // page advances before parsing, so a reply that fails to parse still moves
                        // the next request on to the following page.
                        page++;
                        loadingFinished = true;
                        try {
                            JSONArray dataJsonArray = new JSONArray(jsonObject.getString("data"));
                            ArrayList<ShopItem> list = ShopItemParser.parseGroupItems(dataJsonArray);
                            addItems(list);
                        } catch (JSONException e) {
                            e.getMessage();
                            e.fillInStackTrace();
                        }
                        if (items != null && items.size() != 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so it is already false when the base class runs its onCreate.
        defaultMode = false;
        super.onCreate(savedInstanceState);
    }
}
