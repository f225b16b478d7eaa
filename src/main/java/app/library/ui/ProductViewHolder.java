/*
 * RecyclerView holder that groups the views of a product card: cover and avatar images, price,
 * title, subtitle and author text, badge and play images, font-icon labels, a card and layout
 * boxes. The constructor only passes the row view to RecyclerView.ViewHolder, so every field stays
 * null until the code binding the card looks up and assigns its views.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.utils.ui.AspectRatioRoundedImageView;
import com.taldedor.player.utils.ui.CircularImageView;

import info.androidhive.fontawesome.FontTextView;

public final class ProductViewHolder extends RecyclerView.ViewHolder {
    public TextView discountText;
    public FontTextView audioIcon, discountIcon, freeIcon, starIcon;
    public ImageView badgeImage, iconImage, playIcon;
    public LinearLayout footerBox, leftBox, rightBox;
    public TextView priceText, titleText, subtitleText, authorText;
    public CardView cardView;
    public AspectRatioRoundedImageView coverImage;
    public CircularImageView avatarImage;

    public ProductViewHolder(View view) {
        super(view);
    }
}
