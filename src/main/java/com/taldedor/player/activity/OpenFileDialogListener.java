/*
 * Opens the FileDialog file picker from the shelf screen, expecting its result under request code
 * 1, and then closes the prompting dialog.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.view.View;

import app.dialog.MessageDialog;

import com.taldedor.player.activity.dialog.FileDialog;

public final class OpenFileDialogListener implements View.OnClickListener {
	public final ShelfActivity activity;
	public final MessageDialog dialog;

	public OpenFileDialogListener(ShelfActivity shelfActivity, MessageDialog messageDialog) {
		this.activity = shelfActivity;
		this.dialog = messageDialog;
	}

	@Override
	public void onClick(View view) {
		// The host activity is placed in FileDialog's static field before launch, so the picker
		// can reach it.
		FileDialog.hostActivity = this.activity;
		this.activity.startActivityForResult(new Intent(this.activity.getBaseContext(), FileDialog.class), 1);
		this.dialog.dismiss();
	}
}
