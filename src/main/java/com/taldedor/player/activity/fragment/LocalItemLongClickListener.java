/*
 * On a long press in LocalFragment's recent list, opens an ActionMenu beside the pressed item. The
 * menu offers delete, details, sync, download and store actions for the item's product and hides
 * the rows that cannot apply.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;
import android.widget.AdapterView;

import app.library.ui.CoverItem;

import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.widget.ActionMenu;

import ir.ac.samt.bookreader.R;

public final class LocalItemLongClickListener implements AdapterView.OnItemLongClickListener {

    public final LocalFragment fragment;

    public LocalItemLongClickListener(LocalFragment localFragment) {
        this.fragment = localFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long id) {
        LocalFragment localFragment = this.fragment;
        LocalProduct localProduct = ((CoverItem) localFragment.recentItems.get(i)).product;
        ActionMenu actionMenu = new ActionMenu(view);
        actionMenu.inflate(R.layout.qa_home_actions);
        // Clicks on the ids registered below go to MultiActionClickListener mode 8, together with
        // this listener and the product.
        actionMenu.clickListener = new MultiActionClickListener(8, this, localProduct);
        actionMenu.setClickableIds(R.id.btnDelete, R.id.btnDetails, R.id.btnSync, R.id.txtSync, R.id.txtDelete, R.id.txtDetails, R.id.btnDownload, R.id.btnViewInStore, R.id.txtDownload, R.id.txtViewInStore);
        // Download needs an online product, a positive product id and a network connection;
        // failing any one of the three hides the row.
        if (!localProduct.isOnline() || localProduct.getProductId() <= 0 || !AppUtils.isNetworkConnected()) {
            actionMenu.hideView(R.id.lytDownload);
        }
        // View in store needs a positive content id, a positive product id and a connection.
        if (localProduct.getContentId() <= 0 || localProduct.getProductId() <= 0 || !AppUtils.isNetworkConnected()) {
            actionMenu.hideView(R.id.lytViewInStore);
        }
        actionMenu.show(-5, 0);
        return true;
    }
}
