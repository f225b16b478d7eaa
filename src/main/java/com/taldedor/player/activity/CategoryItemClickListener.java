/*
 * Adds a product to the category picked from a list, saves that category and refreshes the screen.
 * Mode 0 works for LibraryActivity, and any other mode works for a ShelfAdapter. position holds
 * the id of the category the product is in now, and -1 means none. When that id is valid the
 * product is also removed from it, which moves the product from one category to another.
 */
package com.taldedor.player.activity;

import android.view.View;
import android.widget.AdapterView;

import com.taldedor.player.data_access.structure.LibCategory;
import com.taldedor.player.data_access.structure.LocalProduct;

import app.library.ui.ShelfAdapter;
import app.data.db.UserDataStore;
import app.dialog.BaseDialog;

import java.util.ArrayList;

public final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object owner;
    public final ArrayList items;
    public final int position;
    public final LocalProduct product;
    public final BaseDialog dialog;

    public CategoryItemClickListener(Object object, ArrayList arrayListValue, int i, LocalProduct localProduct, BaseDialog baseDialogValue, int i2) {
        this.mode = i2;
        this.owner = object;
        this.items = arrayListValue;
        this.position = i;
        this.product = localProduct;
        this.dialog = baseDialogValue;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        StringBuilder stringBuilder;
        switch (this.mode) {
            default: {
                final ShelfAdapter shelfAdapter = (ShelfAdapter) this.owner;
                LibCategory libCategory = (LibCategory) this.items.get(i);
                // Picking the category the product is already in returns at once and leaves the
                // dialog open.
                if (this.position == libCategory.id)
                    return;
                StringBuilder sb;
                // A nonzero product id is appended to the comma-separated productIds, with a comma
                // only when the list is not empty. For example, "4,9" plus 12 gives "4,9,12", and
                // "" gives "12". An id already in the list is appended again.
                if (this.product.getProductId() != 0) {
                    sb = new StringBuilder().append(libCategory.productIds);
                    if (libCategory.productIds.length() > 0)
                        stringBuilder = sb.append(",").append(this.product.getProductId());
                    else
                        stringBuilder = sb.append(this.product.getProductId());

                    libCategory.productIds = stringBuilder.toString();
                }
                // A nonzero ABN is appended to productAbns by the same rule.
                if (this.product.getAbn() != 0) {
                    sb = new StringBuilder().append(libCategory.productAbns);
                    libCategory.productAbns = ((libCategory.productAbns.length() > 0) ? sb.append(",").append(this.product.getAbn()) : sb.append(this.product.getAbn())).toString();
                }
                // The product leaves its former category before the new one is saved.
                if (this.position != -1)
                    ShelfAdapter.removeProductFromCategory(shelfAdapter, this.product, this.position);
                // The edited category is written before the shelves reload, so the reload sees the
                // new membership.
                UserDataStore.updateLibraryCategory(libCategory);
                shelfAdapter.activity.reloadShelves();
                this.dialog.dismiss();
                return;
            }
            // Same steps as the shelf branch, with the library reloaded and its adapter notified
            // once the product leaves its old category.
            case 0: {
                final LibraryActivity libraryActivity = (LibraryActivity) this.owner;
                LibCategory libCategory = (LibCategory) this.items.get(i);
                if (this.position == libCategory.id)
                    return;
                StringBuilder sb;
                if (this.product.getProductId() != 0) {
                    sb = new StringBuilder().append(libCategory.productIds);
                    if (libCategory.productIds.length() > 0)
                        stringBuilder = sb.append(",").append(this.product.getProductId());
                    else
                        stringBuilder = sb.append(this.product.getProductId());

                    libCategory.productIds = stringBuilder.toString();
                }
                if (this.product.getAbn() != 0) {
                    sb = new StringBuilder().append(libCategory.productAbns);
                    libCategory.productAbns = ((libCategory.productAbns.length() > 0) ? sb.append(",").append(this.product.getAbn()) : sb.append(this.product.getAbn())).toString();
                }
                if (this.position != -1) {
                    LibraryActivity.removeProductFromCategory(libraryActivity, this.product, this.position);
                    libraryActivity.reloadProducts();
                    libraryActivity.adapter.notifyDataSetChanged();
                }
                // Products reload again after the save so the list shows the product's new
                // category.
                UserDataStore.updateLibraryCategory(libCategory);
                libraryActivity.reloadProducts();
                this.dialog.dismiss();
                return;
            }
        }
    }
}
