/*
 * Handles two shop-screen buttons, chosen by mode. Mode 0 shows a dialog asking the user to log in
 * first, and any other mode opens the search screen primed with the fragment's current shop state.
 */
package com.taldedor.player.activity.fragment;

import android.content.Intent;
import android.view.View;

import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.activity.ShopSearchActivity;
import com.taldedor.player.data_access.structure.ShopLayout;

import app.dialog.MessageDialog;

import ir.ac.samt.bookreader.R;

public final class ShopClickListener implements View.OnClickListener {

    public final int mode;
    public final ShopFragment fragment;

    public ShopClickListener(ShopFragment shopFragment, int i) {
        this.mode = i;
        this.fragment = shopFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ShopFragment shopFragment = this.fragment;
                MessageDialog messageDialog = new MessageDialog(shopFragment.getActivity(), shopFragment.getString(R.string.profile_first_login_title), shopFragment.getString(R.string.shop_login_motivate));
                // Button -2 is the dialog's negative slot and just closes it. Button -1 is the
                // positive slot, labelled with the login title, and hands the fragment and dialog
                // to MultiActionClickListener.
                messageDialog.setButtonFromResource(-2, R.string.public_lbl_close, new DialogDismissListener(messageDialog, 13));
                messageDialog.setButton(-1, shopFragment.getString(R.string.profile_lbl_login_titlle), new MultiActionClickListener(11, shopFragment, messageDialog));
                messageDialog.showRegular();
                return;
            default:
                ShopFragment shopFragment2 = this.fragment;
                Intent intent = new Intent(shopFragment2.getActivity(), ShopSearchActivity.class);
                ShopLayout shopLayout = shopFragment2.shopLayout;
                // Without a shop layout, no title extra is added at all.
                if (shopLayout != null) {
                    intent.putExtra("title", shopLayout.title);
                }
                // Tab index, shop id, query and subtitle are read from the fragment when the click
                // happens and sent under the key names shown, even when a value is null.
                intent.putExtra("tabIndex", shopFragment2.tabIndex);
                intent.putExtra("searchParams", shopFragment2.shopId);
                intent.putExtra("searchFilters", shopFragment2.searchQuery);
                intent.putExtra("searchOrders", shopFragment2.subtitle);
                shopFragment2.startActivity(intent);
                return;
        }
    }
}
