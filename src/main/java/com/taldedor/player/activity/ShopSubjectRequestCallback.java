/*
 * Response listener for a subject list screen. Mode 0 sends a successful response to showLayout
 * and, on failure, calls loadContent(false). Any other mode takes the subject's name from the
 * response as the list title and refreshes the search label, and on failure shows a connection
 * error only when the network is down. ShopListSubjectActivity is assignable to ShopListActivity,
 * which is how mode 0 reaches showLayout.
 */
package com.taldedor.player.activity;

import com.taldedor.player.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResponseListener;

public final class ShopSubjectRequestCallback implements ApiResponseListener {
    public final ShopListSubjectActivity activity;
    public final int mode;

    public ShopSubjectRequestCallback(ShopListSubjectActivity shopListSubjectActivity, int i) {
        this.mode = i;
        this.activity = shopListSubjectActivity;
    }

    @Override
    public final void requestCompleted(JSONObject jsonObject) {
        switch (this.mode) {
            default:
                // getString returns the data value as text, which is parsed again. For example,
                // {"data":{"name":"Art"}} sets the title to "Art".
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
                // If a request fails while the network is up, nothing is shown.
                if (!AppUtils.isNetworkConnected())
                    this.activity.showConnectionError();
                return;
            // A failed layout request runs loadContent(false) on the same activity.
            case 0:
                ShopListSubjectActivity shopListSubjectActivity = this.activity;
                shopListSubjectActivity.loadContent(false);
                return;
        }
    }
}
