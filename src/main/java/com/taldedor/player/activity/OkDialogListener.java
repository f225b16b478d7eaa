/*
 * Click listener that dismisses the message dialog it was built with, whatever view was clicked.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.MessageDialog;

public final class OkDialogListener implements View.OnClickListener {
    public final MessageDialog dialog;

    public OkDialogListener(MessageDialog messageDialog) {
        this.dialog = messageDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
