/*
 * When the dialog it is attached to is dismissed, asks the activity to request every permission in
 * the given list, so the system prompt appears after that dialog closes.
 */
package com.taldedor.player.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public final class DismissPermissionListener implements DialogInterface.OnDismissListener {

    public final ArrayList items;

    public final Activity activity;

    public DismissPermissionListener(Activity activity, ArrayList items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        String[] permissions = new String[items.size()];
        items.toArray(permissions);
        // The activity's permission-result callback receives request code 100. Every list element
        // must be a String, or toArray throws ArrayStoreException.
        ActivityCompat.requestPermissions(activity, permissions, 100);
    }
}
