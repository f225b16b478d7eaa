/*
 * Holds the title and divider views of one "more" dialog row. The constructor only passes the item
 * view on, and MoreDialogAdapter fills the fields.
 */
package app.library.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class MoreRowViewHolder extends RecyclerView.ViewHolder
{
	public TextView titleText;
	public View divider;

	public MoreRowViewHolder(@NonNull View itemView)
	{
		super(itemView);
	}
}
