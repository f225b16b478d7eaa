/*
 * Caches the title, subtitle, icon and arrow views of one info row.
 */
package app.library.ui;

import android.widget.ImageView;
import android.widget.TextView;

public final class InfoViewHolder
{
	public TextView titleView;
	public TextView subtitleView;
	public ImageView iconView;
	public ImageView arrowView;
}
