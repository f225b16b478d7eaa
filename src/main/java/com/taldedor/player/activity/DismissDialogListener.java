/*
 * Closes the given MessageDialog when clicked, with no other effect, so it serves as a plain
 * cancel action for a dialog button.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.MessageDialog;

public final class DismissDialogListener implements View.OnClickListener {
	public final MessageDialog dialog;

	public DismissDialogListener(MessageDialog messageDialog) {
		this.dialog = messageDialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
