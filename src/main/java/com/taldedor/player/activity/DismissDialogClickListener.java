/*
 * Click listener that closes the MessageDialog it was built with, whichever view it is set on.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.MessageDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so every click dismisses this same dialog.
     */
    public final MessageDialog dialog;

    public DismissDialogClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog. No other action follows.
        dialog.dismiss();
    }
}
