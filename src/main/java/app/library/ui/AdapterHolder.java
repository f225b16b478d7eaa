/*
 * Binds each LocalProduct to a reused recently-viewed row, filling in the type icon, online mark,
 * title, subtitle or author, and cover. A tap goes through ClickActionHandler with code 3 and a
 * long press through ItemLongClickListener with code 1; both carry this adapter and the row
 * position.
 */
package app.library.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.ClickActionHandler;
import com.taldedor.player.activity.LibraryActivity;
import com.taldedor.player.activity.LocalProductActivationListener;
import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.CoverImageLoader;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

/**
 * The local products of the library screen, one row each. A tap goes to activationListener with
 * the position; a long press opens the library action menu when actionCallback is set.
 */
public final class AdapterHolder extends RecyclerView.Adapter {

    public final LibraryActivity activity;
    public final ArrayList products;
    public final LocalProductActivationListener activationListener;
    public final androidx.appcompat.view.menu.ApiStateListener actionCallback;

    public AdapterHolder(LibraryActivity activity, ArrayList products, LocalProductActivationListener activationListener, androidx.appcompat.view.menu.ApiStateListener actionCallback) {
        this.activity = activity;
        this.products = products;
        this.activationListener = activationListener;
        this.actionCallback = actionCallback;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return products == null ? 0 : products.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecentViewHolder h = (RecentViewHolder) holder;
        LocalProduct product = (LocalProduct) products.get(position);
        h.typeImage.setImageResource(Content.getContentTypeImageResource(product.getContentType()));
        h.cloudImage.setVisibility(product.isOnline() ? View.VISIBLE : View.GONE);
        h.titleView.setText(PersianUtils.toLocalDigits(product.getName()));
        // An empty subtitle falls back to the author, so the second line shows one or the other,
        // never both.
        h.artistView.setText(!StringUtils.isEmpty(product.getSubTitle()) ? product.getSubTitle() : product.getAuthor());
        // The default cover is set before the loader starts, so a reused row shows it rather than
        // the earlier product's cover until the loader replaces it.
        h.coverImage.setImageResource(R.drawable.cover);
        new CoverImageLoader(h.coverImage, product, true).execute();
        h.popupButton.setVisibility(View.GONE);
        // Listeners are set again on every bind because the position they capture changes when a
        // holder is reused.
        h.itemView.setOnClickListener(new ClickActionHandler(position, 3, this));
        h.itemView.setOnLongClickListener(new ItemLongClickListener(this, position, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int kind) {
        View v = activity.getLayoutInflater().inflate(R.layout.row_recently_viewed, parent, false);
        // The font is applied once per inflated row, not on every bind.
        PersianUtils.applyDefaultFont(v);
        return new RecentViewHolder(v);
    }
}
