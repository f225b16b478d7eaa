/*
 * Caches the title, icon and checkbox views of one selectable row.
 */
package app.library.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class SelectableRowViewHolder
{
	public TextView titleView;
	public ImageView iconView;
	public CheckBox checkBox;
}
