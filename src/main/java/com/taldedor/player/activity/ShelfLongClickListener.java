/*
 * Opens a delete menu when a local category view is long-pressed. The view's tags give the
 * category type and id. Only type 0 gets a menu whose delete action goes to
 * DeleteCategoryListener, and only then is the press consumed.
 */
package com.taldedor.player.activity;

import android.view.View;

import com.taldedor.player.widget.ActionMenu;

import ir.ac.samt.bookreader.R;

public final class ShelfLongClickListener implements View.OnLongClickListener {

    public final ShelfActivity activity;

    public ShelfLongClickListener(ShelfActivity activity) {

        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {

        final int actionType = ShelfActivity.DEFAULT_TYPE;
        // Both tags must hold Integers; a missing tag unboxes null and throws.
        final int categoryType = (int) view.getTag(R.id.local_category_type_tag_key);
        final int categoryId = (int) view.getTag(R.id.local_category_id_tag_key);

        switch (categoryType) {
            case 0: {
                final ActionMenu menu = new ActionMenu(view);
                menu.setLayout(R.layout.qa_lib_category);
                menu.actionListener = new DeleteCategoryListener(activity, categoryId);
                menu.addAction(R.id.btnDelete);
                menu.show(-5, 0);
                return true;
            }
        }

        return false;
    }
}
