/*
 * Shows the recently viewed list under a fixed header view in a RecyclerView. Position 0 is always
 * the header and is never bound, while position p shows items[p - 1], so the item count is one
 * more than the list size. Binding fills a RecentViewHolder with the product's type icon, an
 * online icon that reflects network state, the title and subtitle, and a cover taken from the
 * item's cached bitmap or loaded in the background. Unreadable products are greyed out, and row,
 * popup and long-press clicks are routed through ItemSelectListener and ItemLongClickListener with
 * the item index.
 */
package app.library.ui;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.fragment.LocalItemClickListener;
import com.taldedor.player.activity.fragment.LocalItemLongClickListener;
import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.CoverImageLoader;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

public final class RecentAdapter extends RecyclerView.Adapter {

    public final View header;
    public final AvaaActivity activity;
    public final List items;
    public final AdapterView.OnItemClickListener clickListener;
    public final AdapterView.OnItemLongClickListener longClickListener;

    public RecentAdapter(AvaaActivity activity, View header, ArrayList items, LocalItemClickListener cl, LocalItemLongClickListener ll) {
        this.activity = activity;
        this.header = header;
        this.items = items;
        this.clickListener = cl;
        this.longClickListener = ll;
    }

    @Override
    public final int getItemCount() {
        // The extra slot is the header, so an empty list still shows one item.
        return items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // View type 0 is the header and 1 is a regular row; onCreateViewHolder switches on the
        // same values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0)
            return;
        // Shifts past the header: position 3 binds items[2], and the index handed to listeners
        // uses this shifted value too.
        int index = position - 1;
        final RecentViewHolder h = (RecentViewHolder) holder;
        final AvaaActivity act = activity;
        final CoverItem item = (CoverItem) items.get(index);
        final ImageView typeImage = h.typeImage, coverImage = h.coverImage, cloudImage = h.cloudImage;
        final TextView titleView = h.titleView, artistView = h.artistView;
        final LocalProduct product = item.product;

        typeImage.setImageResource(Content.getContentTypeImageResource(product.getContentType()));
        // For online products, both the cloud icon and the type icon tint follow the current
        // network state; offline products hide the cloud and always use the app color.
        if (product.isOnline()) {
            cloudImage.setImageDrawable(VectorDrawableCompat.create(act.getResources(),
                    AppUtils.isNetworkConnected() ? R.drawable.ic_cloud : R.drawable.ic_cloud_disconnect, act.getTheme()));
            cloudImage.setVisibility(View.VISIBLE);
            act.tintDrawable(typeImage.getDrawable(), AppUtils.isNetworkConnected() ? R.color.app_color : R.color.GrayLight);
        } else {
            cloudImage.setVisibility(View.GONE);
            act.tintDrawable(typeImage.getDrawable(), R.color.app_color);
        }
        titleView.setText(PersianUtils.toLocalDigits(product.getName()));
        // The second line shows the subtitle when it is non-empty, otherwise the author.
        artistView.setText(!StringUtils.isEmpty(product.getSubTitle()) ? product.getSubTitle() : product.getAuthor());

        // A bitmap fetched here is stored on the item, so later binds reuse it.
        if (item.cover == null)
            item.cover = Content.getImageCover(item.index, true, true);
        if (item.cover != null) { // read cached version
            if (item.cover == null)
                item.cover = Content.getImageCover(item.index, true, true);
            coverImage.setImageBitmap(item.cover);
        } else
            try {
                // The placeholder shows until CoverImageLoader finishes; if memory runs out, the
                // placeholder stays.
                coverImage.setImageResource(R.drawable.cover); // placeholder image
                new CoverImageLoader(coverImage, product, true).execute();
            } catch (OutOfMemoryError ignored) {
            }
        // Unreadable products get grey text and a desaturated cover.
        if (product.isReadable()) {
            titleView.setTextColor(act.getResources().getColor(R.color.colorText));
            artistView.setTextColor(act.getResources().getColor(R.color.GrayDark));
        } else { // apply grayscale effect
            titleView.setTextColor(act.getResources().getColor(R.color.GrayLight));
            artistView.setTextColor(act.getResources().getColor(R.color.GrayLight));
            Drawable drawable = coverImage.getDrawable();
            if (drawable != null) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                // mutate keeps the grey filter on this drawable alone, so other users of the same
                // resource keep their colors.
                drawable.mutate().setColorFilter(new ColorMatrixColorFilter(matrix));
            }
        }
        // Kind 0 marks the popup button and kind 1 the whole row; both carry the shifted index.
        h.popupButton.setOnClickListener(new ItemSelectListener(this, index, 0));
        if (clickListener != null)
            h.itemView.setOnClickListener(new ItemSelectListener(this, index, 1));
        if (longClickListener != null)
            h.itemView.setOnLongClickListener(new ItemLongClickListener(this, index, 0));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int kind) {
        switch (kind) {
            case 0:
                // The single header view is wrapped as is; it is never bound, since
                // onBindViewHolder returns at position 0.
                return new RecentViewHolder(header);
            default:
                AvaaActivity act = activity;
                View v = act.getLayoutInflater().inflate(R.layout.row_recently_viewed, parent, false);
                RecentViewHolder h = new RecentViewHolder(v);
                PersianUtils.applyDefaultFont(v);
                return h;
        }
    }
}
