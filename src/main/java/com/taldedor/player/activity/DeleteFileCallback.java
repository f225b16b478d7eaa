/*
 * Removes a library row once its file has been deleted. The list index captured at construction is
 * removed from LibraryActivity.products and the adapter is refreshed, while a failed delete
 * changes nothing.
 */
package com.taldedor.player.activity;

import com.taldedor.player.data_access.structure.LocalProduct;

public final class DeleteFileCallback implements LocalProduct.DeleteFileListener {
	public final int position;
	public final LocalProductActivationListener owner;

	public DeleteFileCallback (LocalProductActivationListener owner, int position)
	{
		super();
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final void DeleteSuccess()
	{
    LibraryActivity activityRef = this.owner.activity;
    // The index must still point at the same product when the callback fires, because removing it
    // shifts every later row down by one.
    activityRef.products.remove(this.position);
    activityRef.adapter.notifyDataSetChanged();
	}

	@Override
	public final void DeletedFailed() {
	}
}
