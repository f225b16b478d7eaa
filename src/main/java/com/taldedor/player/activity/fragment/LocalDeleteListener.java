/*
 * Handles the result of a file deletion started from a local-library item click. On success it
 * refreshes the fragment's recent items and opens that product's content detail; a failed deletion
 * does nothing.
 */
package com.taldedor.player.activity.fragment;

import com.taldedor.player.data_access.structure.LocalProduct;

public final class LocalDeleteListener implements LocalProduct.DeleteFileListener {

    public final LocalItemClickListener listener;

    public final LocalProduct product;

    public LocalDeleteListener(LocalItemClickListener localItemClickListener, LocalProduct localProduct) {
        this.listener = localItemClickListener;
        this.product = localProduct;
    }

    @Override
    public final void DeleteSuccess() {
        this.listener.fragment.refreshRecentItems();
        LocalFragment.openContentDetail(this.listener.fragment, this.product);
    }

    @Override
    public final void DeletedFailed() {
    }
}
