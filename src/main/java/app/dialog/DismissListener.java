/*
 * Click listener that dismisses the SubjectListDialog it was given; SubjectListDialog attaches one
 * to its close image.
 */
package app.dialog;

import android.view.View;

public final class DismissListener implements View.OnClickListener
{
	public final SubjectListDialog dialog;

	public DismissListener(final SubjectListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v)
	{
		dialog.dismiss();
	}
}
