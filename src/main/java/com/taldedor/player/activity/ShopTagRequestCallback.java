/*
 * Response listener for a tag list screen. Mode 0 shows a successful response through showLayout
 * and reacts to failure with loadContent(false). Other modes set the list title from the tag's
 * name and refresh the search label, and on failure they show a connection error only when no
 * network is available. ShopListTagActivity is assignable to ShopListActivity, which lets mode 0
 * call showLayout.
 */
package com.taldedor.player.activity;

import com.taldedor.player.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResponseListener;

public final class ShopTagRequestCallback implements ApiResponseListener {
    public final ShopListTagActivity activity;
    public final int mode;

    public ShopTagRequestCallback(ShopListTagActivity shopListTagActivity, int i) {
        this.mode = i;
        this.activity = shopListTagActivity;
    }

    @Override
    public final void requestCompleted(JSONObject jsonObject) {
        switch (this.mode) {
            default:
                // The "data" value is read as text and parsed as its own object. For example,
                // {"data":{"name":"News"}} gives the title "News".
                if (jsonObject.has("data"))
                    try {
                        this.activity.listTitle = new JSONObject(jsonObject.getString("data")).getString("name");
                        this.activity.refreshSearchLabel();
                        return;
                    } catch (JSONException e) {
                        e.getMessage();
                        return;
                    }
                return;
            case 0:
                ShopListActivity shopListActivity = this.activity;
                shopListActivity.showLayout(jsonObject);
                return;
        }
    }

    @Override
    public final void requestFailed(int i, String s) {
        switch (this.mode) {
            default:
                // A failure with the network available shows no error.
                if (!AppUtils.isNetworkConnected())
                    this.activity.showConnectionError();
                return;
            // A failed layout request makes the activity run loadContent(false).
            case 0:
                ShopListTagActivity shopListTagActivity = this.activity;
                shopListTagActivity.loadContent(false);
                return;
        }
    }
}
