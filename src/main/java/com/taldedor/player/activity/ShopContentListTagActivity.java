/*
 * Pages through the contents carrying one tag, 20 per request, into the ShopListActivity list,
 * building the content query itself and sending it through ApiClient.get. readIntentExtras takes
 * the tag id from the tag_id extra or from the deep link path, and when the link gives no title it
 * asks the server for the tag through a TagTitleCallback. A content_list_title extra is applied
 * last in readIntentExtras, over any title from the link. Replies advance page, parse data with
 * ShopItemParser.parseItems, append through addItems and set the empty view.
 */
package com.taldedor.player.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.taldedor.player.PlayerApp;

import api.ContentApi;
import api.ContentCallback;
import common.ConnectionState;
import core.ApiClient;
import core.AppSettings;
import model.ShopItem;
import parser.ShopItemParser;
import routes.ApiPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopContentListTagActivity extends ShopListActivity {
    /**
     * Replaced in readIntentExtras; when the result is null, loadItems sends -1.
     */
    private String tagId = "-1";

    /**
     * Reads the tag id and the list title from the intent extras or from the deep link path.
     */
    @Override
    protected void readIntentExtras() {
        if (getIntent().hasExtra("tag_id")) {
            tagId = getIntent().getStringExtra("tag_id");
        } else if (getIntent().getData() != null) {
            String path = getIntent().getData().getPath();
            if (path.contains("/tag")) {
                // 4 is the length of /tag and 1 skips the following slash. For example,
                // /tag/9/short-stories gives the title short stories and the id 9.
                path = path.substring(path.indexOf("/tag") + 4 + 1);
                if (path.contains("/")) {
                    title = path.substring(path.lastIndexOf("/") + 1);
                    title = title.replaceAll("-", " ");
                    path = path.substring(0, path.lastIndexOf("/"));
                }
            }
            // If the path has no /tag, the whole path is used as the id unchanged.
            tagId = path;
            if (title.equals("")) {
                // no title in the link, ask the server for the tag
                String id = tagId;
                TagTitleCallback callback = new TagTitleCallback(this);
                int pageSize = ContentApi.pageSize;
                ArrayList<String> arg = ApiPath.build("1");
                arg.add("tag?id=" + id);
                try {
                    if (false) {
                        throw (JSONException) null;
                    }
                    // The tag request passes null where loadItems passes the activity to show
                    // loading on, and its reply goes to the TagTitleCallback built on this
                    // activity.
                    ApiClient.get(null, arg, null, callback);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                }
            }
        }

        if (getIntent().hasExtra("content_list_title"))
            title = getIntent().getStringExtra("content_list_title");
    }

    @Override
    protected void loadItems(boolean lockLastPage) {
        // true restarts from page 0 with an empty list and clears lastPageReached.
        if (lockLastPage) {
            lastPageReached = false;
            page = 0;
            items = null;
        }

        updateTitle();
        loadingFinished = false;
        // Only the first page shows loading on this activity.
        ShopContentListTagActivity activityToShowLoadingOn = page == 0 ? this : null;
        String tagIdLocal = tagId;
        if (tagIdLocal == null)
            tagIdLocal = "-1";
        String search = getSearchQuery();
        ContentCallback callback = new ContentCallback() {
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
                // page moves on before parsing, so the next request asks for the following 20 even
                // if this reply failed to parse.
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
        };
        int pageSize = ContentApi.pageSize;
        ArrayList<String> arg = ApiPath.build("1");
        // skip is page * 20 and top is 20. Page 2, for example, asks for items 40 to 59. The
        // search text is URL-encoded before it is appended to the query.
        arg.add(android.support.v4.media.e_2.a("content?shop_id=").append(AppSettings.getInstance().getShopId())
                .append("&skip=").append(page * 20)   // current page
                .append("&top=").append(20)           // item per page
                .append("&kind=content_tag&content_tag_id=").append(tagIdLocal)
                .append("&search=").append(Uri.encode(search)).toString());
        try {
            if (false) {
                throw (JSONException) null;
            }
            ApiClient.get(activityToShowLoadingOn, arg, null, callback);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already sees false during its onCreate.
        defaultMode = false;
        super.onCreate(savedInstanceState);
    }
}
