/*
 * Opens a shelf item on tap. An entry whose content id is 0 launches the file picker; any other
 * entry starts reading with a ProductDeleteListener that drops the entry if it is deleted.
 */
package app.library.ui;

import android.content.Intent;
import android.view.View;

import com.taldedor.player.activity.ShelfActivity;
import com.taldedor.player.activity.dialog.FileDialog;
import com.taldedor.player.data_access.structure.LocalProduct;

import java.util.ArrayList;
import java.util.List;

public final class ProductOpenClickListener implements View.OnClickListener {
    public final ShelfAdapter owner;
    public final List products;
    public final int position;

    public ProductOpenClickListener(ShelfAdapter shelfAdapter, ArrayList arrayList, int i) {
        this.owner = shelfAdapter;
        products = arrayList;
        this.position = i;
    }

    @Override
    public void onClick(View v) {
        ShelfActivity activity = this.owner.activity;
        LocalProduct localProduct = (LocalProduct) this.products.get(this.position);
        if (localProduct.getContentId() == 0) {
            // The static host is assigned before launch so it is already in place when FileDialog
            // starts, and its result returns to the shelf activity under request code 1.
            FileDialog.hostActivity = activity;
            activity.startActivityForResult(new Intent(activity.getBaseContext(), FileDialog.class), 1);
        } else {
            localProduct.activateAndStartReading(activity, null, new ProductDeleteListener(this));
        }
    }
}
