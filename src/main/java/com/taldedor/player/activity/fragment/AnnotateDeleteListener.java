/*
 * Click handler for a dialog's delete button: it marks the given annotation for deletion, closes
 * the dialog, and then runs the optional callback.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;

import app.dialog.DetailDialog;

import com.taldedor.player.data_access.structure.Annotate;

public final class AnnotateDeleteListener implements View.OnClickListener {

	public final Annotate annotate;
	public final DetailDialog dialog;
	public final Runnable callback;

	public AnnotateDeleteListener(Annotate annotate, DetailDialog dialog, Runnable callback) {
		this.annotate = annotate;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		// Nothing is removed here. The object is only flagged through action and isDirty.
		this.annotate.action = "DELETE";
		this.annotate.isDirty = true;
		this.dialog.dismiss();
		if (this.callback != null) {
			this.callback.run();
		}

	}
}
