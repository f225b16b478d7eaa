/*
 * Closes the given MessageDialog when the view it is attached to is clicked.
 */
package app.library.ui;

import android.view.View;

import app.dialog.MessageDialog;

public final class DismissClickListener2 implements View.OnClickListener
{
	public final MessageDialog dialog;

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}

	public DismissClickListener2(MessageDialog dialog)
	{
		this.dialog = dialog;
	}
}
