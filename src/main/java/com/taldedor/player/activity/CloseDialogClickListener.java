/*
 * Dismisses the given MessageDialog when the view this listener is attached to is clicked.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.MessageDialog;

public final class CloseDialogClickListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public CloseDialogClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
