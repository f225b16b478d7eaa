/*
 * Plain container for a row's title, subtitle, count and page text views.
 */
package app.library.ui;

import android.widget.TextView;

public final class TextRowHolder
{
    public TextView titleView;
    public TextView subtitleView;
    public TextView countView;
    public TextView pageView;
}
