/*
 * Click listener that dismisses the search dialog passed in, whatever view was clicked.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.SearchDialog;

public final class ConfirmDialogDismissListener implements View.OnClickListener {
    public final SearchDialog dialog;

    public ConfirmDialogDismissListener(SearchDialog searchDialog) {
        this.dialog = searchDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
