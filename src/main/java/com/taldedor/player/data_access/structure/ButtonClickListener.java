/*
 * Routes a dialog button click by the stored kind. Kind 0 passes the target as a MessageDialog,
 * with the view, to LocalProduct.onCancelClick. Any other kind dismisses the target as an
 * ErrorDialog, so the target must match the kind or the cast fails.
 */
package com.taldedor.player.data_access.structure;

import android.view.View;

import app.dialog.BaseDialog;
import app.dialog.ErrorDialog;
import app.dialog.MessageDialog;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseDialog target;

    public ButtonClickListener(BaseDialog baseDialog, int i) {
        this.kind = i;
        this.target = baseDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            LocalProduct.onCancelClick((MessageDialog) this.target, view);
        } else {
            ((ErrorDialog) this.target).dismiss();
        }
    }
}
