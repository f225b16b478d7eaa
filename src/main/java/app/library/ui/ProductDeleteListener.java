/*
 * Receives the delete outcome from a product's start-reading call. On success it removes the
 * product from the opener's list and redraws the shelf; a failure changes nothing.
 */
package app.library.ui;

import com.taldedor.player.data_access.structure.LocalProduct;

public final class ProductDeleteListener implements LocalProduct.DeleteFileListener {
    public final ProductOpenClickListener owner;

    public ProductDeleteListener(ProductOpenClickListener localProductOpenerListener) {
        this.owner = localProductOpenerListener;
    }

    @Override
    public final void DeleteSuccess() {
        ShelfAdapter adapter = owner.owner;

        this.owner.products.remove(this.owner.position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void DeletedFailed() {

    }
}
