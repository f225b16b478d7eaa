/*
 * Holds one title TextView reference and has no behavior.
 */
package app.dialog;

import android.widget.TextView;

public final class TitleHolder
{
	public TextView titleView;
}
