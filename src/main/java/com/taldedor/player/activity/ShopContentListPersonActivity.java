/*
 * Pages through the contents linked to one person from ContentApi, 20 per request, into the
 * ShopListActivity list. readIntentExtras takes person_id after the base class reads its own
 * extras; when that id is null, loadItems parses the id, and a title, from the deep link path.
 * Replies follow the same flow as the other shop lists: advance page, parse data with
 * ShopItemParser.parseItems, append through addItems and show or hide the empty view.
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

public class ShopContentListPersonActivity extends ShopListActivity {
    private String personId = "-1";

    @Override
    protected void readIntentExtras() {
        // Base extras are read first, so this class only adds the person id.
        super.readIntentExtras();
        personId = getIntent().getStringExtra("person_id");
    }

    /**
     * Loads the next page of the person's contents from the server.
     *
     * @param first   {@code true} to clear the list and start again from the first page.
     */
    @Override
    protected void loadItems(boolean first) {
        // true restarts from page 0 with an empty list and clears lastPageReached.
        if (first) {
            lastPageReached = false;
            page = 0;
            items = null;
        }

        updateTitle();
        loadingFinished = false;
        // Only the first page shows loading on this activity.
        ShopContentListPersonActivity activityToShowLoadingOn = page == 0 ? this : null;
        String id = personId;
        if (id == null) {
            int idInt = -1;
            if (getIntent().getData() != null) {
                String path = getIntent().getData().getPath();
                if (path.contains("/person")) {
                    // 7 is the length of /person and 1 skips the next slash; the length check
                    // leaves an empty path when the link ends right after /person, as in /person
                    // or /person/.
                    int start = path.indexOf("/person") + 7 + 1;
                    path = start <= path.length() ? path.substring(start) : "";
                    // A trailing segment is the display name with hyphens for spaces. For example,
                    // /person/12/some-name gives the title some name and the id 12.
                    if (path.contains("/")) {
                        title = path.substring(path.lastIndexOf("/") + 1);
                        title = title.replaceAll("-", " ");
                        updateTitle();
                        path = path.substring(0, path.lastIndexOf("/"));
                    }
                    // Only an all-digit segment is parsed, so anything else leaves the id at -1
                    // instead of throwing.
                    if (path.matches("\\d+"))
                        idInt = Integer.parseInt(path);
                }
            }
            id = String.valueOf(idInt);
        }
        ContentApi.loadPersonContents(activityToShowLoadingOn,  // activity to show loading on
                page,                  // current page
                20,     // item per page
                id,
                getSearchQuery(),
                new ContentCallback() {
                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (!ConnectionState.isConnected())
                            showNoConnection();
                        PlayerApp.showToast(errMsg);
                        loadingFinished = true;
                        if (items == null || items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // page moves on before parsing, so a reply that fails to parse is still
                        // counted as a loaded page.
                        page++;
                        loadingFinished = true;
                        try {

                            JSONArray dataJsonArray = new JSONArray(jsonObject.getString("data"));
                            ArrayList<ShopItem> list = ShopItemParser.parseItems(dataJsonArray);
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
        // Set before super.onCreate so the base class already sees false during its onCreate.
        defaultMode = false;
        super.onCreate(savedInstanceState);
    }
}
