/*
 * On success, reads content_id from the response's data, stores it with the media id and title
 * given at construction in the HomeActivity's pending fields, then calls openPendingContent.
 * Failures and responses without data are ignored, and a JSON error is only printed.
 */
package com.taldedor.player.activity;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResponseListener;

public final class HomeContentLoadCallback implements ApiResponseListener {
    public final long mediaId;
    public final String mediaTitle;
    public final HomeActivity activity;

    public HomeContentLoadCallback(HomeActivity activity, long mediaId, String mediaTitle) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.mediaTitle = mediaTitle;
    }

    @Override
    public final void requestCompleted(JSONObject response) {

        if (response != null && response.has("data")) {
            try {
                // All three pending fields are set before openPendingContent runs; if content_id
                // can't be read, none of them change.
                activity.pendingContentId = response.getJSONObject("data").getInt("content_id");
                activity.pendingMediaId = mediaId;
                activity.pendingMediaTitle = mediaTitle;

                activity.openPendingContent();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void requestFailed(final int errorCode, final String msg) {
    }
}
