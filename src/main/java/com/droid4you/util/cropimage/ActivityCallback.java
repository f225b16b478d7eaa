package com.droid4you.util.cropimage;

import app.net.ApiResponseListener;

import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.utils.SelectionListener;

import org.json.JSONObject;

/**
 * The app's merged callback: kind picks the role, owner is the object it works for.
 * kind 23: one page of a shop list, handed to the list screen.
 * kind 18: the answer to HomeActivity's notification-permission prompt (TaskRunnable 3).
 */
public final class ActivityCallback implements ApiResponseListener, SelectionListener {
    public final Object owner;
    public final int kind;

    public ActivityCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void requestCompleted(JSONObject response) {
        if (kind == 23)
            ((ShopListActivity) owner).requestCompleted(response);
    }

    @Override
    public void requestFailed(int code, String message) {
        if (kind == 23)
            ((ShopListActivity) owner).requestFailed(code, message);
    }

    /**
     * Kind 18: granted or refused, the prompt is done; notifications simply stay off when it was
     * refused, and the prompt's time is already stored.
     */
    @Override
    public void onSelectionChanged(java.util.ArrayList changedItems, boolean selected) {
    }

    @Override
    public void onItemsRemoved(java.util.ArrayList removedItems) {
    }
}
