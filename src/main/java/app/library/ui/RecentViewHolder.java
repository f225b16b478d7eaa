/*
 * Caches the child views of one recently viewed row, looking each up once by id so RecentAdapter
 * can bind without searching again.
 */
package app.library.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.ac.samt.bookreader.R;

public final class RecentViewHolder extends RecyclerView.ViewHolder {

    public final TextView artistView, titleView;
    public final ImageView coverImage, typeImage, cloudImage;
    public final View popupButton;

    /**
     * For the header view, any id it lacks leaves its field null, but position 0 is never bound.
     */
    public RecentViewHolder(View v) {
        super(v);
        coverImage = v.findViewById(R.id.imgRecentView);
        typeImage = v.findViewById(R.id.imgType);
        cloudImage = v.findViewById(R.id.imgCloud);
        popupButton = v.findViewById(R.id.btnPopup);
        titleView = v.findViewById(R.id.txtTitleRecentView);
        artistView = v.findViewById(R.id.txtArtistRecentView);
    }
}
