/*
 * Position callback for the library list: it activates the product at that position and starts
 * reading it, and gives a DeleteFileCallback the same position. The adapter is then notified so
 * the row reflects the change. ClickActionHandler's default mode reaches this through the row
 * holder.
 */
package com.taldedor.player.activity;

import com.taldedor.player.data_access.structure.LocalProduct;

import app.library.ui.PositionCallback;

public final class LocalProductActivationListener implements PositionCallback {
    public final LibraryActivity activity;

    public LocalProductActivationListener(LibraryActivity libraryActivity) {
        this.activity = libraryActivity;
    }

    @Override
    public final void onPositionSelected(int i) {
        LibraryActivity libraryActivity = this.activity;
        ((LocalProduct) libraryActivity.products.get(i)).activateAndStartReading(libraryActivity, null, new DeleteFileCallback(this, i));
        libraryActivity.adapter.notifyDataSetChanged();
    }
}
