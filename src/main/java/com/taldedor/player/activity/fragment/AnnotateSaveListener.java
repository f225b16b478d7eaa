/*
 * Click handler for a dialog's save button: it copies the dialog's edited text into the
 * annotation, marks the annotation dirty, closes the dialog, and then runs the optional callback.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;

import app.dialog.DetailDialog;

import com.taldedor.player.data_access.structure.Annotate;

public final class AnnotateSaveListener implements View.OnClickListener {

	public final Annotate annotate;
	public final DetailDialog dialog;
	public final Runnable callback;

	public AnnotateSaveListener(Annotate annotate, DetailDialog dialog, Runnable callback) {
		this.annotate = annotate;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		// Replaces the whole annotation text with the field's contents, so an empty field stores
		// an empty string rather than null.
		this.annotate.text = this.dialog.editText.getText().toString();
		this.annotate.isDirty = true;
		this.dialog.dismiss();
		if (this.callback != null) {
			this.callback.run();
		}
	}
}
