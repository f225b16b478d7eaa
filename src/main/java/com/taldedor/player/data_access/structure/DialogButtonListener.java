/*
 * Handles one dialog button, with a kind fixed by the constructor used. The two ErrorDialog
 * constructors differ only in argument order and give kinds 0 and 1; both launch the stored Intent
 * and dismiss the dialog. The ShopProduct constructor gives kind 2, which passes the product,
 * activity, MessageDialog and view to LocalProduct.onBuyConfirmClick. The shared data and dialog
 * fields are cast back according to the kind.
 */
package com.taldedor.player.data_access.structure;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.dialog.BaseDialog;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;

public final class DialogButtonListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final Object data;
    public final BaseDialog dialog;

    public DialogButtonListener(Activity activity, Intent intent, ErrorDialog errorDialog) {
        this.kind = 0;
        this.activity = activity;
        this.data = intent;
        this.dialog = errorDialog;
    }

    public DialogButtonListener(ErrorDialog dialog, Activity activity, Intent intent) {
        this.kind = 1;
        this.dialog = dialog;
        this.activity = activity;
        this.data = intent;
    }

    public DialogButtonListener(ShopProduct shopProduct, Activity context, MessageDialog dialog) {
        this.kind = 2;
        this.data = shopProduct;
        this.activity = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        // Kind 0 starts the activity before dismissing, while kind 1 below dismisses first, so
        // only the order of those two steps differs.
        if (i == 0) {
            Intent intent = (Intent) this.data;
            ErrorDialog dialog = (ErrorDialog) this.dialog;
            this.activity.startActivity(intent);
            dialog.dismiss();
        } else if (i != 1) {
            ShopProduct shopProduct = (ShopProduct) this.data;
            MessageDialog dialog = (MessageDialog) this.dialog;
            LocalProduct.onBuyConfirmClick(shopProduct, this.activity, dialog, view);
        } else {
            ErrorDialog dialog = (ErrorDialog) this.dialog;
            Intent intent = (Intent) this.data;
            dialog.dismiss();
            this.activity.startActivity(intent);
        }
    }
}
