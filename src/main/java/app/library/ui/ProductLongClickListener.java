/*
 * On long press, opens a product's action menu whose taps go to a ProductActionClickListener
 * carrying this listener, the product, the list and the position.
 */
package app.library.ui;

import android.view.View;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.widget.ActionMenu;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

public final class ProductLongClickListener implements View.OnLongClickListener {
    public final ShelfAdapter owner;
    public final List products;
    public final int position;
    public final int categoryId;

    public ProductLongClickListener(ShelfAdapter owner, ArrayList products, int position, int categoryId) {
        this.owner = owner;
        this.products = products;
        this.position = position;
        this.categoryId = categoryId;
    }

    @Override
    public final boolean onLongClick(View v) {

        LocalProduct localProduct = (LocalProduct) this.products.get(this.position);
        ActionMenu actionMenu = new ActionMenu(v);
        actionMenu.setLayout(R.layout.qa_lib_actions);
        actionMenu.onActionClickListener = new ProductActionClickListener(this, localProduct, this.categoryId, products, position);
        // The button and the text of each action are both made clickable, so either tap reaches
        // the same handler.
        actionMenu.setClickableViews(R.id.btnDelete, R.id.btnDetails, R.id.txtDelete, R.id.txtDetails, R.id.btnSync, R.id.txtSync, R.id.btnJoinToCat, R.id.txtJoinToCat,R.id.btnLeaveFromCat, R.id.txtLeaveFromCat,R.id.txtShare, R.id.btnShare);
        // The share item is always hidden, so this menu does not offer that handler branch.
        actionMenu.hideItem(R.id.qaiShare);
        // When categoryId is -1 the leave-category item is hidden; any other id keeps it visible.
        if (categoryId == -1) {

            actionMenu.hideItem(R.id.qaiRemoveFromCat);
        }
        actionMenu.show(-5, 0);
        // Returning true consumes the long press, so the ordinary click that opens the product
        // does not also fire.
        return true;
    }
}
