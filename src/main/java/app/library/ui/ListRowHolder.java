/*
 * RecyclerView holder that keeps references to one row's cover, badge, title, price and author
 * views and its container; the constructor leaves every field null until assigned.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ListRowHolder extends RecyclerView.ViewHolder
{
    public ImageView coverView;
    public ImageView badgeView;
    public TextView titleView;
    public TextView priceView;
    public TextView authorView;
    public View container;

    public ListRowHolder(View itemView)
    {
        super(itemView);
    }
}
