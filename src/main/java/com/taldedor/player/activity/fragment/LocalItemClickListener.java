/*
 * Starts reading the local product behind a tapped item in LocalFragment's recent list, passing a
 * LocalDeleteListener so a deletion refreshes the list.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;
import android.widget.AdapterView;

import app.library.ui.CoverItem;

import com.taldedor.player.data_access.structure.LocalProduct;

public final class LocalItemClickListener implements AdapterView.OnItemClickListener {

    public final LocalFragment fragment;

    public LocalItemClickListener(LocalFragment localFragment) {
        this.fragment = localFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        LocalFragment localFragment = this.fragment;
        // The click position indexes recentItems directly, so the list must stay in the same order
        // as the adapter's rows.
        LocalProduct localProduct = ((CoverItem) localFragment.recentItems.get(i)).product;
        localProduct.activateAndStartReading(localFragment.getActivity(), null, new LocalDeleteListener(this, localProduct));
    }
}
