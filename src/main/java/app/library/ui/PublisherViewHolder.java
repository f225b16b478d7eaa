package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One publisher of a publisher strip: its name and logo, assigned by the adapter.
 */
public final class PublisherViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public ImageView coverImage;

    public PublisherViewHolder(View view) {
        super(view);
    }
}
