package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder with two image slots, both left unset by the constructor: one banner of a banner strip,
 * leftImage the banner, rightImage its loading slot.
 */
public final class BannerListHolder extends RecyclerView.ViewHolder {
    public ImageView leftImage;
    public ImageView rightImage;

    public BannerListHolder(View view) {
        super(view);
    }
}
