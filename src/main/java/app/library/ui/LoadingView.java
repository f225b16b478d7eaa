package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One content or group of a shop strip: cover, name, discount and the off/free/audio labels, and
 * the loading image shown while a live item is fetched. The adapter assigns the views.
 */
public final class LoadingView extends RecyclerView.ViewHolder {
    public View discountLayout;
    public TextView discountText;
    public TextView nameText;
    public ImageView coverImage;
    public ImageView offLabelImage;
    public ImageView freeLabelImage;
    public ImageView audioLabelImage;
    public ImageView loadingImage;

    public LoadingView(View view) {
        super(view);
    }
}
