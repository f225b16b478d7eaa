package app.library.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder with two image slots, both left unset by the constructor.
 */
public final class ImagePairHolder extends RecyclerView.ViewHolder {
    public ImageView firstImage;
    public ImageView secondImage;

    public ImagePairHolder(View view) {
        super(view);
    }
}
