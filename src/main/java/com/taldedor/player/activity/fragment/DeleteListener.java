/*
 * Receives the outcome of deleting a local product's file: on success it asks the fragment's
 * detail activity to refresh its content, and on failure it does nothing.
 */
package com.taldedor.player.activity.fragment;

import com.taldedor.player.data_access.structure.LocalProduct;

public final class DeleteListener implements LocalProduct.DeleteFileListener {

	public final ShopProductItem fragment;

	public DeleteListener(ShopProductItem fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void DeleteSuccess() {
		fragment.detailActivity.refreshContent();
	}

	@Override
	public final void DeletedFailed() {
	}
}
