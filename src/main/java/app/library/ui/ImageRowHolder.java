/*
 * RecyclerView holder for an icon-and-title row; ShopListAdapter assigns both fields right after
 * inflating the row.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageRowHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleText;

    public ImageRowHolder(View itemView) {
        super(itemView);
    }
}
