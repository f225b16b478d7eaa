/*
 * A plain dialog that only holds a message view, a detail view and a progress bar for other code
 * to set.
 */
package app.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressViewsDialog extends BaseDialog
{
	public TextView detailView;
	public TextView messageView;
	public ProgressBar progressBar;

	public ProgressViewsDialog(Context context)
	{
		super(context);
	}
}
