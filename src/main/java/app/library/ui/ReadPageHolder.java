/*
 * Holds one reader page cell; ReadPagerAdapter sets only the view for its current mode and leaves
 * the other null.
 */
package app.library.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.reader.highlight.ReadPageView;

import com.taldedor.book.TaldeDorView;

public final class ReadPageHolder extends RecyclerView.ViewHolder {

    public ReadPageHolder(View itemView) {
        super(itemView);
    }

    public TaldeDorView bookView;
    public ReadPageView pageView;
}
