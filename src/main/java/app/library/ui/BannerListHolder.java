package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One banner of a banner strip: leftImage shows the banner, rightImage its loading slot. Both are
 * assigned by the adapter that inflates the row.
 */
public final class BannerListHolder extends RecyclerView.ViewHolder {
    public ImageView leftImage;
    public ImageView rightImage;

    public BannerListHolder(View view) {
        super(view);
    }
}
